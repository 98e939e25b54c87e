package com.branoro.luckymoney.type;

/**
 * The kinds of red packet: Lucky (拼手气, random shares of a total), Common (普通, the same amount
 * each) and Direct (定向, for chosen people). Its name is the "type" the server keeps.
 */
public enum LMType {
    Lucky,
    Common,
    Direct
}
