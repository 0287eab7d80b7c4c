/*
 * Small string helpers: join concatenates a list with a delimiter, and stripHTML removes tags by
 * calling pull repeatedly, which uses DecoderString's match end offsets to cut out one '<...>'
 * span at a time.
 */
package com.cyvarix.next.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class  TextUtil {
		public static String join(ArrayList<String> s, String delimiter) {
		int len = s.size();	    
	    // An empty list gives an empty string; otherwise, for example, [a, b, c] with "," gives
	    // "a,b,c".
	    if (len == 0) return "";
        StringBuilder out = new StringBuilder();
        out.append(s.get(0));
        for (int i = 1; i < len; i++)
            out.append(delimiter).append(s.get(i));
        return out.toString();
	}
	
	public static String stripHTML(String inp){
		// Each pass removes the first tag. For example, "a>b<c" has no '>' after its '<', so pull
		// returns it unchanged, the loop stops, and the stray '>' is then dropped, giving "ab<c".
		while (inp.contains("<")){
			try{
				String pulled = pull(inp);
				// a '<' without a closing '>' cannot be removed
				if (pulled.equals(inp)) break;
				inp = pulled;
			}catch (Exception e){
				
			}
		}
		inp = inp.replace(">", "");
		return inp;
	}
	
	
	
	
	/**
	 * matchToString returns the offset just past a match, so startInd-1 is the '<' and stopInd is
	 * just past the first '>' after it. For "a<b>c": startInd 2, stopInd 4, giving "a" + "c" = "ac".
	 */
	public static String pull(String origString){
		
	    DecoderString decoderString=new DecoderString(origString);
	    int startInd=decoderString.matchToString("<");
	    int stopInd=decoderString.matchToString(">", startInd);
	    if (stopInd!=-1){
	        return origString.substring(0,startInd-1)+origString.substring(stopInd,origString.length());
	    }
	    else return origString;
	}
	
	
	public static class DecoderString{
	    private String fullString;
	    
	    public DecoderString(String inString){
	        fullString=inString;
	    }
	    
	    public String getString(){
	    	
	        return fullString;
	    }
	    
	    public int matchToString(String checkString){
	    	
	        // checkString is compiled as a regex; the result is the offset just past the first
	        // match, or -1 if there is none.
	        Pattern pattern=Pattern.compile(checkString);
	        Matcher matcher=pattern.matcher(fullString);
	        
	        boolean matchFound=matcher.find();
	        if (matchFound){
	            return matcher.end();
	        }else{
	        	return -1;
	            }
	        
	    }
	    
	    public int matchToString(String checkString, int start){
	        Pattern pattern=Pattern.compile(checkString);
	        Matcher matcher=pattern.matcher(fullString);
	        boolean matchFound=matcher.find(start);
	        if (matchFound){
	        	return matcher.end();
	        }else{
	        	return -1;
	        }
	    }
	
	}
}
