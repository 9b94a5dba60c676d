/*
 * Serializable holder for a user's name, given at construction.
 */
package com.jv.bobby.model;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String m_name;
	
	public User(String name) {
		m_name = name;
	}
}
