package com.quadera.shangjia.bean

/**
 * 消息列表返回数据。Nothing reads a field of it yet, so it declares none.
 */
class MessageBean
