package com.torvetec.module.photoedit.filter.processor.exception;

/**
 * The face detection found other than exactly one face.
 */
public class MultipleFaceException extends Exception {
}
