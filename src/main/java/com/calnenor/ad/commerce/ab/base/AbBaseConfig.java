/*
 * Empty abstract base type that bounds every AB config type the parsers and helpers handle.
 */
package com.calnenor.ad.commerce.ab.base;

public abstract class AbBaseConfig {
}
