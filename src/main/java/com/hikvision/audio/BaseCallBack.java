package com.hikvision.audio;

/**
 * 所有回调的基类
 */
interface BaseCallBack {

}
