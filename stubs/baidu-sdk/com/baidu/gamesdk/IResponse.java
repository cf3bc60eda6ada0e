// Stand-in for the Baidu game SDK, which no package registry serves: see README.
package com.baidu.gamesdk;

/**
 * An SDK answer: a result code, its description and extra data.
 */
public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
