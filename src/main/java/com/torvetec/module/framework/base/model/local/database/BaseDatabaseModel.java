package com.torvetec.module.framework.base.model.local.database;

/**
 * Base of the database sources.
 */
public abstract class BaseDatabaseModel implements BaseDatabaseSource {
}
