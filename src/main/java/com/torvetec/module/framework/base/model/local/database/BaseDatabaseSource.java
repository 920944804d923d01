package com.torvetec.module.framework.base.model.local.database;

/**
 * A model's database source.
 */
public interface BaseDatabaseSource {
}
