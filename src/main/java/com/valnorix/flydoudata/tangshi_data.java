/*
 * Supplies two fixed lists of maps for display. tangshi_zuozhe returns 18 author entries, each
 * with the keys title, author and href. tangshi_leibie returns 8 category entries, each with the
 * keys title, href and content. Both methods build a new list on every call, with no state kept
 * between calls. Every value is a String, so readers cast from Object.
 */
package com.valnorix.flydoudata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class tangshi_data {
	/**
	 * 唐诗作者
	 */
	public List<HashMap<String, Object>> tangshi_zuozhe ()
	{
		// Entries are added in descending order of the count written into each title, from 39 down
		// to 4. Moving an entry breaks that order, because no sort is applied later.
		List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// A new HashMap must be created before each entry's put calls. Otherwise the shared
		// reference would rewrite the entry already added.
		HashMap<String, Object> list_choose = new HashMap<String, Object>();

		// The count in title is literal text, not computed from anything. The first title has a
		// space before the number and the others do not, so parsing must allow for both.
		list_choose.put("title","杜甫 39首");
		// author repeats the name part of title as its own field, so readers need not split the
		// title string.
		list_choose.put("author","杜甫");
		// href holds an absolute web address as plain text. This class only stores it; opening it
		// is left to the caller.
		list_choose.put("href", "http://tools.2345.com/tangshi/dufu.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","李白30首");
		list_choose.put("author","李白");
		list_choose.put("href", "http://tools.2345.com/tangshi/libai.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","王维29首");
		list_choose.put("author","王维");
		list_choose.put("href", "http://tools.2345.com/tangshi/wangwei.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","李商隐24首");
		list_choose.put("author","李商隐");
		list_choose.put("href", "http://tools.2345.com/tangshi/lishangyin.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","孟浩然15首");
		list_choose.put("author","孟浩然");
		list_choose.put("href", "http://tools.2345.com/tangshi/menghaoran.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","韦应物12首");
		list_choose.put("author","韦应物");
		list_choose.put("href", "http://tools.2345.com/tangshi/weiyingwu.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","刘长卿11首");
		list_choose.put("author","刘长卿");
		list_choose.put("href", "http://tools.2345.com/tangshi/liuchangqing.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","杜牧10首");
		list_choose.put("author","杜牧");
		list_choose.put("href", "http://tools.2345.com/tangshi/dumu.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","王昌龄8首");
		list_choose.put("author","王昌龄");
		list_choose.put("href", "http://tools.2345.com/tangshi/wangchangling.htm");
		listItem.add(list_choose);

		// This entry and the next share the count 7, and two later pairs share 6 and 5. Their
		// order among equal counts follows the code, not any rule.
		list_choose = new HashMap<String, Object>();
		list_choose.put("title","岑参7首");
		list_choose.put("author","岑参");
		list_choose.put("href", "http://tools.2345.com/tangshi/censhen.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","李颀7首");
		list_choose.put("author","李颀");
		list_choose.put("href", "http://tools.2345.com/tangshi/liqi.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","白居易6首");
		list_choose.put("author","白居易");
		list_choose.put("href", "http://tools.2345.com/tangshi/baijuyi.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","卢纶6首");
		list_choose.put("author","卢纶");
		list_choose.put("href", "http://tools.2345.com/tangshi/lulun.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","柳宗元5首");
		list_choose.put("author","柳宗元");
		list_choose.put("href", "http://tools.2345.com/tangshi/liuzongyuan.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","张祜5首");
		list_choose.put("author","张祜");
		list_choose.put("href", "http://tools.2345.com/tangshi/zhanghu.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","韩愈4首");
		list_choose.put("author","韩愈");
		list_choose.put("href", "http://tools.2345.com/tangshi/hanyu.htm");
		listItem.add(list_choose);

		// Three entries in a row share the count 4. The counts in all 18 titles add up to 226.
		list_choose = new HashMap<String, Object>();
		list_choose.put("title","元稹4首");
		list_choose.put("author","元稹");
		list_choose.put("href", "http://tools.2345.com/tangshi/yuanzhen.htm");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","温庭筠4首");
		list_choose.put("author","温庭筠");
		list_choose.put("href", "http://tools.2345.com/tangshi/wentingjun.htm");
		listItem.add(list_choose);
		// Returned with 18 entries; an index from a list built on this data maps one to one onto
		// this order.
		return listItem;
	}


	/***
	 * 唐诗类别
	 */
	public List<HashMap<String, Object>> tangshi_leibie ()
	{
		// Category entries have no "author" key, so code shared with the author list must not
		// expect that key here and would get null for it.
		List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> list_choose = new HashMap<String, Object>();
		// The first four entries are the five-character forms and the last four the
		// seven-character forms, in the same four-way order within each half.
		list_choose.put("title","五言 古诗");
		list_choose.put("href", "http://tools.2345.com/tangshi/wuyangushi_list.htm");
		// content is a short descriptive sentence shown with the title. It is plain text with no
		// formatting.
		list_choose.put("content", "古诗体，又称古风。按照诗句的字数分类。五字一句的称五言古诗，简称五古。");
		listItem.add(list_choose);

		// A fresh map again, so the first category entry stays unchanged.
		list_choose = new HashMap<String, Object>();
		list_choose.put("title","五言乐府");
		list_choose.put("href", "http://tools.2345.com/tangshi/wuyanyuefu_list.htm");
		list_choose.put("content", "乐府诗以五言为主，兼有七言及杂言。五言乐府即体式为五言的乐府诗。");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","五言绝句");
		list_choose.put("href", "http://tools.2345.com/tangshi/wuyanjueju_list.htm");
		list_choose.put("content", "绝句，或称截句、断句、短句，是近体诗的一类:由四句组成，五字句的称五言绝句。");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","五言律诗");
		list_choose.put("href", "http://tools.2345.com/tangshi/wuyanlvshi_list.htm");
		list_choose.put("content", "律诗，诗体名，近体诗的一种，格律严密，故名。分五言、七言两体，五言简称五律。");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","七言古诗");
		list_choose.put("href", "http://tools.2345.com/tangshi/qiyangushi_list.htm");
		list_choose.put("content", "古诗体，又称古风。按照诗句的字数分类。七字一句的称七言古诗，简称七古。");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","七言乐府");
		list_choose.put("href", "http://tools.2345.com/tangshi/qiyanyuefu_list.htm");
		list_choose.put("content", "七言乐府是中国古代诗歌体裁的一种，诗体全篇每句以七字或七字句为主。");
		listItem.add(list_choose);

		list_choose = new HashMap<String, Object>();
		list_choose.put("title","七言绝句");
		list_choose.put("href", "http://tools.2345.com/tangshi/qiyanjueju_list.htm");
		list_choose.put("content", "绝句，或称截句、断句、短句，是近体诗的一类:由四句组成，七字句的称七言绝句。");
		listItem.add(list_choose);

		// The last of the 8 category entries.
		list_choose = new HashMap<String, Object>();
		list_choose.put("title","七言律诗");
		list_choose.put("href", "http://tools.2345.com/tangshi/qiyanlvshi_list.htm");
		list_choose.put("content", "七言律诗是律诗的一种。每首八句，每句七字，共五十六字。");
		listItem.add(list_choose);
		// Returns a new list of 8 maps; changes made by the caller do not carry over to later
		// calls.
		return listItem;
	}
}
