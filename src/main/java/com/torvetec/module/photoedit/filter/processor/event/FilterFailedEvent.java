package com.torvetec.module.photoedit.filter.processor.event;

/**
 * 滤镜处理失败时发送的事件
 */
public class FilterFailedEvent {
}
