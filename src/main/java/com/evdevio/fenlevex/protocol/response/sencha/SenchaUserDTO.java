/*
 * Describes one user for a response, with the trailing role names gathered into a list.
 */
package com.evdevio.fenlevex.protocol.response.sencha;

import java.util.Arrays;
import java.util.List;

public class SenchaUserDTO {
	public long id;
    public String username;
    public String email;
    public String language;
    public String pic;
    public int coinz;
    public long createdDate;

    public boolean deleted;
    public boolean blacklisted;
    
    public List<String> roles;
    
    public SenchaUserDTO(long id,String username,String email,String language,String pictureUrl,int coinz,long createdDate,
    		boolean deleted,boolean blacklisted,String... roles) {
    	this.id = id;
    	this.username = username;
    	this.email = email;
    	this.language = language;
    	this.pic = pictureUrl;
    	this.coinz = coinz;
    	this.createdDate = createdDate;
    	this.deleted = deleted;
    	this.blacklisted = blacklisted;
    	
    	// Arrays.asList wraps the varargs array itself, so roles is fixed-size: no roles gives an
    	// empty list, and add or remove throws UnsupportedOperationException.
    	this.roles = Arrays.asList(roles);
    }
}
