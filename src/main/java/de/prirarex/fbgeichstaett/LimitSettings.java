package de.prirarex.fbgeichstaett;

/**
 * Holder for three code/label/limit sets and a count. The setters do no checks.
 */
public class LimitSettings
{
	private String firstCode =null;
	private String secondCode =null;
	private String thirdCode =null;
	
	/**
	 * Limits default to 10000, 20000 and 30000 until a setter replaces them. Codes and labels stay
	 * null until set.
	 */
	private float firstLimit=10000.00f;
	private float secondLimit=20000.00f;
	private float thirdLimit=30000.00f;
	
	private String firstLabel=null;
	private String secondLabel=null;
	private String thirdLabel=null;
	/**
	 * Nothing ties count to how many of the three sets are filled.
	 */
	private int count =0;
	
	public float getFirstLimit()
	{return firstLimit;}
	
	public float getSecondLimit()
	{return secondLimit;}
	
	public float getThirdLimit()
	{return thirdLimit;}
	
	public String getSecondLabel()
	{return secondLabel;}
	
	public String getFirstLabel()
	{return firstLabel;}
	
	public String getThirdLabel()
	{return thirdLabel;}
	
	public String getFirstCode()
	{return firstCode;}
	
	public String getSecondCode()
	{return secondCode;}
	
	public String getThirdCode()
	{return thirdCode;}
	
	public int getCount()
	{return count;}
	
	
	public void setFirstLimit(float f)
	{firstLimit=f;}
	
	public void setSecondLimit(float f)
	{secondLimit=f;}
	
	public void setThirdLimit(float f)
	{thirdLimit=f;}
	
	public void setSecondLabel(String l)
	{secondLabel=l;}
	
	public void setFirstLabel(String l)
	{firstLabel=l;}
	
	public void setThirdLabel(String l)
	{thirdLabel=l;}
	
	public void setFirstCode(String l)
	{firstCode=l;}
	
	public void setSecondCode(String l)
	{secondCode=l;}
	
	public void setThirdCode(String l)
	{thirdCode=l;}

	public void setCount(int count) {
		this.count=count;
	}

}
