/*
 * Image attachment whose thumbnail URL falls back to the original URL and whose equality depends
 * only on the original URL. drop copies its fields into a plain StatusAttachment typed as an
 * image.
 */
package com.norlavex.client.domain;

public class ImageUrl extends StatusAttachment{

	private static final long serialVersionUID = 4163582896766657368L;
	
	public ImageUrl(String url) {
		super(url);
        setType(AttachmentType.IMAGE);
	}
	
	@Override
	public String getThumbUrl(){
		// When no thumbnail is set, the full image URL doubles as the thumbnail.
		return mThumbUrl == null?mOriginalUrl:mThumbUrl;
	}
	
	@Override
	public boolean equals(Object o){
		if(o==null){
			return false;
		}else{
			if(this==o){
				return true;
			}
			if(o instanceof ImageUrl){
				ImageUrl imageUrl = (ImageUrl) o;
				return imageUrl.mOriginalUrl.equals(this.mOriginalUrl);
			}
			return false;
		}
	} 
	/**
	 * Copies the ID, URLs, rotation, service ID, size and tag. The thumbnail passes through
	 * getThumbUrl, so the copy gets the original URL when no thumbnail was set.
	 */
	public static StatusAttachment drop(ImageUrl imageUrl){
		StatusAttachment sa = new StatusAttachment();
		sa.setID(imageUrl.getID());
		sa.setOriginalUrl(imageUrl.getOriginalUrl());
		sa.setRotateDegree(imageUrl.getRotateDegree());
		sa.setServiceID(imageUrl.getServiceID());
		sa.setSize(imageUrl.getSize());
		sa.setTag(imageUrl.getTag());
		sa.setThumbUrl(imageUrl.getThumbUrl());
		sa.setType(AttachmentType.IMAGE);
		return sa;
	}
}
