package com.dorsatix.controlhoras.other;

/**
 * Holds an image's description and URI, optionally tied to an albaran id. The two-argument
 * constructor leaves the id null, so getIdalbaran can return null.
 */
public class Imagen {
	private Integer idAlbaranImg;
	private String idmgdescripcion;
	private String imguri;
	
	public Imagen() {
		super();
	}
	
	
	public Imagen(String descripcion, String imagenUri) {
		super();
		this.idmgdescripcion = descripcion;
		this.imguri = imagenUri;
	}



	public Imagen(Integer idalbaran, String descripcion, String imagenUri) {
		super();
		this.idAlbaranImg = idalbaran;
		this.idmgdescripcion = descripcion;
		this.imguri = imagenUri;
	}
	
	
	public Integer getIdalbaran() {
		return idAlbaranImg;
	}
	public void setIdalbaran(Integer idalbaran) {
		this.idAlbaranImg = idalbaran;
	}
	public String getDescripcion() {
		return idmgdescripcion;
	}
	public void setDescripcion(String descripcion) {
		this.idmgdescripcion = descripcion;
	}
	public String getImagenUri() {
		return imguri;
	}
	public void setImagenUri(String idmguri) {
		this.imguri = idmguri;
	}


}
