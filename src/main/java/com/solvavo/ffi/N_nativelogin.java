/*
 * Bridges script calls under the "nativelogin" namespace to static request methods on
 * KonyoAuthLogin. The runtime calls execute with an index, which checks the argument count, turns
 * null or LuaNil.nil arguments into Java null, casts them and calls the matching wrapper. Each
 * wrapper returns a pair whose second element is 0.0, while a wrong argument count yields 100.0
 * and "Invalid Params" instead.
 */
package com.solvavo.ffi;

import com.wellato.nativelogin.KonyoAuthLogin;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class N_nativelogin extends JSLibrary{
	
	
	public static final String nativecreaterequest = "nativecreaterequest";
	public static final String nativecreategetrequest = "nativecreategetrequest";
	public static final String nativecreatedeleterequest = "nativecreatedeleterequest";
	public static final String nativesenddeleterequest = "nativesenddeleterequest";
	public static final String nativesenddata = "nativesenddata";
	public static final String nativesetrequesthdr = "nativesetrequesthdr";
	
	
	/**
	 * The order here matches the case numbers in execute (index 1 is nativesenddata, index 3 is
	 * nativecreategetrequest), so the array and the switch must change together.
	 */
	String[] methods = {nativecreaterequest,nativesenddata,nativesetrequesthdr,nativecreategetrequest, nativecreatedeleterequest, nativesenddeleterequest};
	Library[] libs = null;
	
	public Library[] getClasses() {
		// A new empty array is built on every call and also stored in libs.
		libs= new Library[0];
		return libs;
	}

	/**
	 * params must be non-null because its length is read first, and an index outside 0 to 5
	 * matches no case, so null is returned.
	 */
	public Object[] execute(int index, Object[] params) {
		
		Object[] retVal = null;
		int numParams = params.length;
		switch(index){
		
		case 0:
		{
			if (numParams != 1)
			{
				retVal = new Object[]{new Double(100), "Invalid Params"};
				break;
			}
			// A non-nil argument that is not a String makes this cast throw ClassCastException
			// rather than return the "Invalid Params" pair.
			retVal = nativecreaterequest(params[0] != null && params[0] != LuaNil.nil?(String)params[0]:null);
			break;   
		}
		case 1:
		{
			if (numParams != 1)
			{
				retVal = new Object[]{new Double(100), "Invalid Params"};
				break;
			}
			retVal = nativesenddata(params[0] != null && params[0] != LuaNil.nil?(String)params[0]:null);
			break;   
		}
		case 2:                                               
		{
			if (numParams != 2)
			{
				retVal = new Object[]{new Double(100), "Invalid Params"};
				break;
			}
			retVal = nativesetrequesthdr(params[0] != null && params[0] != LuaNil.nil?(String)params[0]:null,
					params[1] != null && params[1] != LuaNil.nil?(String)params[1]:null);
			break;   
		}
		case 3:
		{
			if (numParams != 1)
			{
				retVal = new Object[]{new Double(100), "Invalid Params"};
				break;
			}
			retVal = nativecreategetrequest(params[0] != null && params[0] != LuaNil.nil?(String)params[0]:null);
			break;   
		}
		case 4:
		{
			if (numParams != 1)
			{
				retVal = new Object[]{new Double(100), "Invalid Params"};
				break;
			}
			retVal = nativecreatedeleterequest(params[0] != null && params[0] != LuaNil.nil?(String)params[0]:null);
			break;   
		}
		case 5:
		{
			if (numParams != 2)
			{
				retVal = new Object[]{new Double(100), "Invalid Params"};
				break;
			}
			retVal = nativesenddeleterequest(params[0] != null && params[0] != LuaNil.nil?(String)params[0]:null,
					params[1] != null && params[1] != LuaNil.nil?(Function)params[1]:null);
			break;   
		}

		
		}
		
		return retVal;
	}
	
	public String[] getMethods() {
		return methods;
	}
	
	public final Object[] nativecreaterequest(String requestId)
	{
		KonyoAuthLogin.createRequest(requestId);
		return new Object[]{LuaNil.nil, new Double(0)};
	}
	public final Object[] nativesenddata(String url)
	{
		// Unlike the other wrappers, the first element carries sendData's result rather than nil.
		return new Object[]{KonyoAuthLogin.sendData(url), new Double(0)};
	}
	public final Object[] nativesetrequesthdr(String headerName, String headerValue)
	{
		KonyoAuthLogin.setRequestHeader(headerName, headerValue);
		return new Object[]{LuaNil.nil, new Double(0)};
	}
	public final Object[] nativecreategetrequest(String url){
		
		KonyoAuthLogin.createGetRequest(url);
		return new Object[]{LuaNil.nil, new Double(0)};
	}
	public final Object[] nativecreatedeleterequest(String url){
		
		KonyoAuthLogin.createDeleteRequest(url);
		return new Object[]{LuaNil.nil, new Double(0)};
	}
	public final Object[] nativesenddeleterequest(String url, Function callback){
		KonyoAuthLogin.sendRequestData(url, callback);
		return new Object[]{LuaNil.nil, new Double(0)};
	}
	
	public String getNameSpace() {
		
		return "nativelogin";
	}



}
