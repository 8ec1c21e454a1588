package com.ixrilia.zc;

/**
 * Gets progress messages of a long task.
 */
public interface IProgressMonitor {

	void setMessage(String message);
}
