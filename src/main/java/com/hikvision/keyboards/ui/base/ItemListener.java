/*
 * Callback contract that delivers either a result value or an integer failure code.
 */
package com.hikvision.keyboards.ui.base;

/**
 * 子项监听器接口
 */
public interface ItemListener<T> {
	
	void onResult(T t);
	
	void onFailure(int resultCode);
}
