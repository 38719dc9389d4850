package de.prirarex.fbgeichstaett;

/**
 * Holds a timber lot's attributes as strings. All of them are null until set, and setters store
 * the value without parsing.
 */
public class TimberLot {

	private String number = null;
	private String assortment = null;
	private String species = null;
	private String length = null;
	private String quality = null;
	private String pieces = null;
	private String northing = null;
	private String easting = null;
	private String parcel = null;
	private String date = null;
	private String remark = null;
	private String volume = null;
	private String partNo = null;
	private String grade = null;
	
	private String note = null;

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	

	public void setNumber(String number) {
		this.number = number;
	}
	public void setAssortment(String assortment) {
		this.assortment = assortment;
	}
	public void setPieces(String pieces) {
		this.pieces = pieces;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public void setQuality(String quality) {
		this.quality = quality;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	
	
	/**
	 * Null becomes "0" for the numeric parts of descriptions. An empty string is returned
	 * unchanged.
	 */
	String valueOrZero(String input){
		
		if(input==null){
			return "0";
		} else {
			return input;
		}
	}
	
	
	/**
	 * Returns "" unless both coordinates are set. Each coordinate is parsed and formatted to six
	 * decimals before being labelled N and E.
	 */
	public String getLocationText(){
		if(northing
				!=null&&getEasting()!=null){
		String n = NumberUtils.formatSixDecimals(
				NumberUtils.parseDouble(northing));
		String e = NumberUtils.formatSixDecimals(
				NumberUtils.parseDouble(easting));
		return "N: "+n+", E: "+e;
		} else {
			return "";
		}
	}

	public String getDate() {
		return date;
	}

	public String getEasting() {
		return easting;
	}

	public String getNorthing() {
		return northing;
	}

	public String getParcel() {
		return parcel;
	}

	public String getSpecies() {
		return species;
	}

	public String getRemark() {
		return remark;
	}

	public String getPartNo() {
		return partNo;
	}

	public String getNote() {
		return note;
	}

	public String getNumber() {
		return number;
	}

	public String getAssortment() {
		return assortment;
	}

	public String getPieces() {
		return pieces;
	}

	public String getLength() {
		return length;
	}

	public String getQuality() {
		return quality;
	}

	public String getVolume() {
		return volume;
	}

	public String getGrade() {
		return grade;
	}
	
	
	/**
	 * Null becomes "" so unset text fields vanish from descriptions instead of printing "null".
	 */
	String orEmpty(String input){
		
		if(input == null){
			return "";
		} else {
			return input;
		}
	}
	
	public String getSpeciesLabel(){
		
		return orEmpty(species)+" "+orEmpty(assortment);
	}
	
	/**
	 * Example: species "Fi", assortment and length unset, quality "B", pieces "3" gives "Fi  0 B 3
	 * Stück". The empty assortment leaves a double space.
	 */
	public String getFullDescription(){
		
		return orEmpty(species)+" "
				+orEmpty(assortment)+" "
				+valueOrZero(length)+ " "
				+orEmpty(quality)+" " + 
				valueOrZero(pieces)+ " St\u00fcck";
	}
	
	/**
	 * The same tail as getFullDescription without species and assortment. For example, length "4",
	 * quality "B", pieces unset gives "4 B 0 Stück".
	 */
	public String getQuantityDescription(){
		return valueOrZero(length)+" "+
				orEmpty(quality)+" " + 
				valueOrZero(pieces)+ " St\u00fcck";
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEasting(String easting) {
		this.easting = easting;
	}

	public void setNorthing(String northing) {
		this.northing = northing;
	}

	public void setParcel(String parcel) {
		this.parcel = parcel;
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
