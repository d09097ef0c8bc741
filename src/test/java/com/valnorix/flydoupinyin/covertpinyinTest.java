/*
 * Checks spacing around characters, digits and an existing space, ü written as v, and empty input
 * giving empty output.
 */
package com.valnorix.flydoupinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class covertpinyinTest {
	@Test
	public void charactersAreSpacedOthersKeptUmlautIsV() {
		covertpinyin p = new covertpinyin();
		assertEquals("jing ye si", p.getPinYin("静夜思"));
		assertEquals("li bai 30 shou", p.getPinYin("李白30首"));
		assertEquals("du fu 39 shou", p.getPinYin("杜甫 39首"));
		assertEquals("chuang", p.getPinYin("床"));
		// 绿 is read lü, which the WITH_V format writes as v.
		assertEquals("lv", p.getPinYin("绿"));
		assertEquals("", p.getPinYin(""));
	}
}
