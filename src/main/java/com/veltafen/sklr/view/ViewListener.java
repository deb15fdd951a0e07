package com.veltafen.sklr.view;

/**
 * 事件监听接口.
 */
public interface ViewListener {
}
