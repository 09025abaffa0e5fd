package com.bradatro.eforp.utils;

import com.lanlatia.addressbook.AddBookPo;

import java.util.Comparator;

/**
 * 联系人排序：特殊分组优先，其余按字母顺序
 */
public class PinyinComparator implements Comparator<AddBookPo> {

	/**
	 * Order: "☆", then "常用联系人", then single letters A-Z, then "#", then "@", as the side bar lists
	 * them. Two single letters A-Z compare alphabetically, equal keys give 0, and every other pair
	 * returns 1.
	 */
	public int compare(AddBookPo o1, AddBookPo o2) {
		 int flag = 0;  
		 if(o1.getSortLetters().equals(o2.getSortLetters())){
			 flag = 0; 
		 }else if(o1.getSortLetters().equals("☆") && (o2.getSortLetters().equals("常用联系人") || o2.getSortLetters().equals("@") || o2.getSortLetters().equals("#"))){
			 flag = -1; 
		 }else if((o1.getSortLetters().equals("常用联系人")) && (o2.getSortLetters().equals("@") || o2.getSortLetters().equals("#"))){
			 flag = -1; 
		 }else if((o1.getSortLetters().equals("#")) && (o2.getSortLetters().equals("@"))){
			 flag = -1; 
		 }else if((o1.getSortLetters().equals("☆") || o1.getSortLetters().equals("常用联系人")) && o2.getSortLetters().matches("[A-Z]")){
			 flag = -1; 
		 }else if(o1.getSortLetters().matches("[A-Z]") && (o2.getSortLetters().equals("#") || o2.getSortLetters().equals("@"))){
			 flag = -1; 
		 }else if(o1.getSortLetters().matches("[A-Z]") && o2.getSortLetters().matches("[A-Z]")){
			 flag = o1.getSortLetters().compareTo(o2.getSortLetters());
		 }else flag = 1;
		
		 return flag;
	}
}
