/*
 * Holds the recorded values of one timber lot as nullable strings and builds display texts from
 * them. The text builders replace a null with "" through orEmpty or with "0" through valueOrZero,
 * so none prints "null", and getLocationText returns "" unless both coordinates are set.
 */
package de.prirarex.fbgeichstaett;

public class TimberLot {

	private String number = null;
	private String assortment = null;
	private String species = null;
	private String volume = null;
	private String volumeUnit = null;
	private String pieces = null;
	private String northing = null;
	private String easting = null;
	private String quality = null;
	private String remark = null;
	private String storageLocation = null;
	private String recordType = null;
	private String partNo = null;
	private String owner = null;
	
	private String sentStatus = null;

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}
	public void setSentStatus(String sentStatus) {
		this.sentStatus = sentStatus;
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
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public void setVolumeUnit(String volumeUnit) {
		this.volumeUnit = volumeUnit;
	}
	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	
	/**
	 * Used for the counted values volume and pieces, where a missing value is shown as a zero
	 * amount.
	 */
	String valueOrZero(String input){
		
		if(input==null){
			return "0";
		} else {
			return input;
		}
	}
	
	
	public String getLocationText(){
		// Both coordinates must be non-null; each is parsed with NumberUtils.parseDouble and
		// formatted by NumberUtils.formatSixDecimals into "N: n, E: e".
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

	public String getRemark() {
		return remark;
	}

	public String getEasting() {
		return easting;
	}

	public String getNorthing() {
		return northing;
	}

	public String getQuality() {
		return quality;
	}

	public String getSpecies() {
		return species;
	}

	public String getStorageLocation() {
		return storageLocation;
	}

	public String getPartNo() {
		return partNo;
	}

	public String getSentStatus() {
		return sentStatus;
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

	public String getVolume() {
		return volume;
	}

	public String getVolumeUnit() {
		return volumeUnit;
	}

	public String getRecordType() {
		return recordType;
	}

	public String getOwner() {
		return owner;
	}
	
	
	/**
	 * Used for the text parts species, assortment and volume unit, so a missing part leaves an
	 * empty gap between the spaces.
	 */
	String orEmpty(String input){
		
		if(input == null){
			return "";
		} else {
			return input;
		}
	}
	
	/**
	 * Species "Fi" with assortment unset gives "Fi " with a trailing space; both unset give a
	 * single space.
	 */
	public String getSpeciesLabel(){
		
		return orEmpty(species)+" "+orEmpty(assortment);
	}
	
	/**
	 * Example: species "Fi", assortment and volume unset, volume unit "RM", pieces "3" gives "Fi  0 RM 3
	 * Stück". The empty assortment leaves a double space.
	 */
	public String getFullDescription(){
		
		return orEmpty(species)+" "
				+orEmpty(assortment)+" "
				+valueOrZero(volume)+ " "
				+orEmpty(volumeUnit)+" " + 
				valueOrZero(pieces)+ " St\u00fcck";
	}
	
	/**
	 * The same tail as getFullDescription without species and assortment. For example, volume "4",
	 * volume unit "RM", pieces unset gives "4 RM 0 Stück".
	 */
	public String getQuantityDescription(){
		// For volume "4", volume unit unset and pieces "2" the result is "4  2 Stück", with two
		// spaces.
		return valueOrZero(volume)+" "+
				orEmpty(volumeUnit)+" " + 
				valueOrZero(pieces)+ " St\u00fcck";
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * getLocationText needs both easting and northing set, so setting only one leaves it returning
	 * "".
	 */
	public void setEasting(String easting) {
		this.easting = easting;
	}

	public void setNorthing(String northing) {
		this.northing = northing;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	public void setStorageLocation(String storageLocation) {
		this.storageLocation = storageLocation;
	}
	
	
}
