package com.torremex.www.gw.items;

/** An answer with no data. */
public class DefaultResponse extends BaseResponse {
}
