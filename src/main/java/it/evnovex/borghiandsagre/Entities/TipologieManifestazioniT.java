/*
 * Plain bean for one event type that extends BaseEntities; codice and tipologia start null and are
 * read and written only through these getters and setters.
 */
package it.evnovex.borghiandsagre.Entities;

/**
 * Data holder for one event type: its code and its name.
 */
public class TipologieManifestazioniT extends BaseEntities{
	
	private String codice;
	private String tipologia;
	
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public String getTipologia() {
		return tipologia;
	}
	public void setTipologia(String tipologia) {
		this.tipologia = tipologia;
	}	
	
}
