package com.torvetec.module.photoedit.filter.processor.exception;

/**
 * The face detection answered without a usable face.
 */
public class FaceRecognizeException extends Exception {
}
