package de.prirarex.fbgeichstaett;

/**
 * A Lagerort: its name, GPS position, three rescue points with their distances, and whether it
 * is selected (1) or not (0). The setters do no checks.
 */
public class LimitSettings
{
	private String rettungspunkt1 =null;
	private String rettungspunkt2 =null;
	private String rettungspunkt3 =null;
	
	/**
	 * Distances default to 10000, 20000 and 30000 until a setter replaces them. Rescue points, name
	 * and position stay null until set.
	 */
	private float distanz1=10000.00f;
	private float distanz2=20000.00f;
	private float distanz3=30000.00f;
	
	private String gpsE=null;
	private String gpsN=null;
	private String name=null;
	private int ausgewaehlt =0;
	
	public float getDistanz1()
	{return distanz1;}
	
	public float getDistanz2()
	{return distanz2;}
	
	public float getDistanz3()
	{return distanz3;}
	
	public String getGpsN()
	{return gpsN;}
	
	public String getGpsE()
	{return gpsE;}
	
	public String getName()
	{return name;}
	
	public String getRettungspunkt1()
	{return rettungspunkt1;}
	
	public String getRettungspunkt2()
	{return rettungspunkt2;}
	
	public String getRettungspunkt3()
	{return rettungspunkt3;}
	
	public int getAusgewaehlt()
	{return ausgewaehlt;}
	
	
	public void setDistanz1(float f)
	{distanz1=f;}
	
	public void setDistanz2(float f)
	{distanz2=f;}
	
	public void setDistanz3(float f)
	{distanz3=f;}
	
	public void setGpsN(String l)
	{gpsN=l;}
	
	public void setGpsE(String l)
	{gpsE=l;}
	
	public void setName(String l)
	{name=l;}
	
	public void setRettungspunkt1(String l)
	{rettungspunkt1=l;}
	
	public void setRettungspunkt2(String l)
	{rettungspunkt2=l;}
	
	public void setRettungspunkt3(String l)
	{rettungspunkt3=l;}

	public void setAusgewaehlt(int ausgewaehlt) {
		this.ausgewaehlt=ausgewaehlt;
	}

}
