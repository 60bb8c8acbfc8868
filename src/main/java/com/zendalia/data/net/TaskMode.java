/*
 * Defines the task modes; addnew is the only one, so any mode value is addnew.
 */
package com.zendalia.data.net;

public enum TaskMode {
	addnew
}
