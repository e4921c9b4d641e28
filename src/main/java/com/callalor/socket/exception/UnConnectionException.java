/*
 * Checked exception that carries only a message string, handed to Exception.
 */
package com.callalor.socket.exception;

public class UnConnectionException extends Exception {

	public UnConnectionException(String s){
		super(s);
	}
}
