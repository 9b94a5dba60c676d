/*
 * Subclass of Alert that adds no members and inherits all of its behaviour.
 */
package com.jv.bobby.model;

public class AlertWelcome extends Alert
{
}
