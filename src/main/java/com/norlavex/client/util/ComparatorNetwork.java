/*
 * Orders NetworkCircle items by message_count ascending, with equal counts comparing as 0.
 */
package com.norlavex.client.util;

import com.norlavex.client.domain.NetworkCircle;

import java.util.Comparator;

/**
 *	按消息数升序对网圈进行排序
 */
public class ComparatorNetwork implements Comparator<NetworkCircle>{

	@Override
	public int compare(NetworkCircle lhs, NetworkCircle rhs) {
		if(lhs.message_count == rhs.message_count){
			return 0;
		}else if(lhs.message_count < rhs.message_count){
			return -1;
		}else{
			return 1;
		}
	}
}
