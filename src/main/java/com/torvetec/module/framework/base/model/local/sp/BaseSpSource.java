package com.torvetec.module.framework.base.model.local.sp;

/**
 * A model's preferences source.
 */
public interface BaseSpSource {
}
