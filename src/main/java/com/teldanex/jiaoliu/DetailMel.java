/*
 * Holds one discussion or rating entry with its author, progress, location and attached images.
 */
package com.teldanex.jiaoliu;

import com.bradatro.eforp.models.CreateUser;
import com.bradatro.eforp.models.Images;

import java.util.ArrayList;

/**
 * 任务详情的一条讨论/评价（addcomment 所发），Gson 字段名即服务器的 key
 */
public class DetailMel {
	private String Comment;
	private String Type;// comment=讨论, 其他=评价
	private String CreateDate;
	private String Progress;
	private String Location;
	private CreateUser CreateUser;
	/**
	 * May be null when the server sends no images, because nothing initialises it here.
	 */
	private ArrayList<Images> ImgFileList;

	public String getComment() {
		return Comment;
	}

	public String getType() {
		return Type;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public String getProgress() {
		return Progress;
	}

	public String getLocation() {
		return Location;
	}

	public CreateUser getCreateUser() {
		return CreateUser;
	}

	public ArrayList<Images> getImgFileList() {
		return ImgFileList;
	}
}
