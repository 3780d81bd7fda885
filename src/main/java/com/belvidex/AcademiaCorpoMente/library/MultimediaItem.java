/*
 * Describes one media content item and the filters used to narrow a list of such items.
 * MultimediaItem exposes its id, link, thumbnail link and media type through
 * DownloadMediaToCacheTask.MediaItem, and it is Serializable so it can be passed whole. Type and
 * Category both implement Filter so they can be handled alike: each has an id, a description and
 * an on/off flag that starts active, and Category also carries child category ids.
 */
package com.belvidex.AcademiaCorpoMente.library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultimediaItem implements Serializable, DownloadMediaToCacheTask.MediaItem{
	public int idConteudosMedia;
	public String descricao;
	public String descricaoLonga;
	public int idCategoriasConteudo;
	public int idTiposMedia;
	public String descricaoTipoConteudo;
	public String dataRegisto;
	public String linkThumbnail;
	public String link;
	/**
	 * Favourite flag; no constructor argument sets it, so it starts false and changes only through
	 * setFav.
	 */
	private boolean fav;

	public MultimediaItem(int idConteudosMedia, int idTiposMedia,
			int idCategoriasConteudo, String descricao, String descricaoLonga,
			String descricaoTipoConteudo, String dataRegisto, String link, String linkThumbnail) {
		super();
		this.idConteudosMedia = idConteudosMedia;
		this.idTiposMedia = idTiposMedia;
		this.idCategoriasConteudo = idCategoriasConteudo;
		this.descricao = descricao;
		this.descricaoLonga = descricaoLonga;
		this.descricaoTipoConteudo = descricaoTipoConteudo;
		this.dataRegisto = dataRegisto;
		this.link = link;
		this.linkThumbnail = linkThumbnail;
		
		this.fav = false;
	}
	
	public void setFav(boolean fav){
		this.fav = fav;
	}
	
	public boolean isFav(){
		return this.fav;
	}

	public static interface Filter{
		public abstract String getDescricao();
		public abstract int getId();
		public abstract List<Integer> getListIdFilho();
		public abstract boolean isActive();
		public abstract void setActive(boolean active);
	}

	public static class Type implements Filter{
		int idTiposMedia; 
		String descricao;
		boolean active = true;
		public Type(int idTiposMedia, String descricao) {
			super();
			this.idTiposMedia = idTiposMedia;
			this.descricao = descricao;
		}
		@Override
		public int getId() {
			return idTiposMedia;
		}
		@Override
		public String getDescricao() {
			return descricao;
		}
		@Override
		public List<Integer> getListIdFilho() {
			// A type has no children; each call returns a fresh empty list, so changes made to it
			// are not kept.
			return new ArrayList<Integer>();
		}
		@Override
		public boolean isActive() {
			return active;
		}
		@Override
		public void setActive(boolean active) {
			this.active = active;
		}
	}

	public static class Category implements Filter{
		public int idCategoriasConteudo; 
		public String descricao;
		public boolean active = true;
		/**
		 * Stored as given, so the caller's list is shared, and it is null if null was passed.
		 */
		public List<Integer> listIdCategoriasConteudoFilho;
		public Category(int idCategoriasConteudo, String descricao,
				List<Integer> listIdCategoriasConteudoFilho) { 
			super();
			this.idCategoriasConteudo = idCategoriasConteudo;
			this.descricao = descricao;
			this.listIdCategoriasConteudoFilho = listIdCategoriasConteudoFilho;
		}
		@Override
		public int getId() {
			return idCategoriasConteudo;
		}
		@Override
		public String getDescricao() {
			return descricao;
		}
		@Override
		public List<Integer> getListIdFilho() {
			return listIdCategoriasConteudoFilho;
		}
		@Override
		public boolean isActive() {
			return active;
		}
		@Override
		public void setActive(boolean active) {
			this.active = active;
		}

	}

	@Override
	public String getMedia() {
		// Returns the numeric id as text; id 42 gives "42".
		return String.valueOf(idConteudosMedia);
	}

	@Override
	public String getLink() {
		return link;
	}

	@Override
	public String getLinkThumbnail() {
		return linkThumbnail;
	}

	@Override
	public int getIdTiposMedia() {
		return idTiposMedia;
	}

}
