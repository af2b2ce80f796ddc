package com.aviary.android.feather.library.tracking;

/**
 * Sends a blob of recorded sessions; true when it was delivered.
 */
public interface SessionUploader {

	boolean uploadSessions( String blob );
}
