/*
 * Serializable holder for a name and a latitude and longitude pair.
 */
package com.jv.bobby.model;

import java.io.Serializable;

public class Bus implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String m_name;
	private double m_latitude;
	private double m_longitude;

	public Bus()
	{

	}

	/**
	 * With a null argument the name stays null and both coordinates stay 0.0.
	 */
	public Bus(Bus a_geo)
	{
		if (a_geo != null)
		{
			m_name = a_geo.m_name;
			m_latitude = a_geo.m_latitude;
			m_longitude = a_geo.m_longitude;
		}
	}

	public double getLatitude()
	{
		return m_latitude;
	}

	public double getLongitude()
	{
		return m_longitude;
	}

	public String getName()
	{
		return m_name;
	}

	public void setLatitude(double m_latitude)
	{
		this.m_latitude = m_latitude;
	}

	public void setLongitude(double m_longitude)
	{
		this.m_longitude = m_longitude;
	}

	public void setName(String m_name)
	{
		this.m_name = m_name;
	}

}
