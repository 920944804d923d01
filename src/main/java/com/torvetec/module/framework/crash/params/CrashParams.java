package com.torvetec.module.framework.crash.params;

/**
 * Settings handed to the Application's crash set-up.
 */
public class CrashParams {
}
