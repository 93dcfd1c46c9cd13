/*
 * Holds one image for an albaran form: the albaran id, a description and an image URI, read and
 * written through getters and setters whose names differ from the field names.
 */
package com.dorsatix.controlhoras.other;

public class Imagen {
	private Integer idAlbaranImg;
	private String imgdescripcion;
	private String imguri;
	
	public Imagen() {
		super();
	}
	
	
	/**
	 * Used when the albaran id is not yet known; idAlbaranImg stays null until setIdalbaran is
	 * called.
	 */
	public Imagen(String descripcion, String imagenUri) {
		super();
		this.imgdescripcion = descripcion;
		this.imguri = imagenUri;
	}



	public Imagen(Integer idalbaran, String descripcion, String imagenUri) {
		super();
		this.idAlbaranImg = idalbaran;
		this.imgdescripcion = descripcion;
		this.imguri = imagenUri;
	}
	
	
	public Integer getIdalbaran() {
		return idAlbaranImg;
	}
	public void setIdalbaran(Integer idalbaran) {
		this.idAlbaranImg = idalbaran;
	}
	public String getDescripcion() {
		return imgdescripcion;
	}
	public void setDescripcion(String descripcion) {
		this.imgdescripcion = descripcion;
	}
	public String getImagenUri() {
		return imguri;
	}
	public void setImagenUri(String imagenUri) {
		this.imguri = imagenUri;
	}


}
