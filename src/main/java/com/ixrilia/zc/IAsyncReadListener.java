package com.ixrilia.zc;

/**
 * Gets the bytes a connector that reads on its own receives.
 */
public interface IAsyncReadListener {

	void dataRead(byte[] data);
}
