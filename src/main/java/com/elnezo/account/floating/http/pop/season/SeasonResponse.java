/*
 * Gives BaseResponse the concrete type SeasonData, so Gson knows the data type when parsing the
 * season body.
 */
package com.elnezo.account.floating.http.pop.season;

public class SeasonResponse extends BaseResponse<SeasonData>{
}
