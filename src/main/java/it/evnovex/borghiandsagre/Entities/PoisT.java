/*
 * Holds the two string fields of one point of interest and their keys; extending BaseEntities
 * gives the Pois subclass its download task and handler fields.
 */
package it.evnovex.borghiandsagre.Entities;

public class PoisT  extends BaseEntities{
	
	// CAMPI PER TABELLA PoisT
	
	public static final String CAMPO_COD = "CodPOI";
	public static final String CAMPO_TIPOLOGIA = "Tip";
	
	private String codPoi;
	private String tipologia;
	
	public PoisT(){
		
	}
	
	
	
	public String getCodPoi() {
		return codPoi;
	}
	public void setCodPoi(String codPoi) {
		this.codPoi = codPoi;
	}
	public String getTipologia() {
		return tipologia;
	}
	public void setTipologia(String tipologia) {
		this.tipologia = tipologia;
	}	
	
}
