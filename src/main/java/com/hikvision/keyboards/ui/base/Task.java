/*
 * Single-method contract for a unit of work started through execute.
 */
package com.hikvision.keyboards.ui.base;

/**
 * 任务接口
 */
public interface Task {
	
	void execute();
}
