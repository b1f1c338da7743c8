/*
 * Holds one price offer and writes it out as a <price> XML element. In that element the shareware
 * types and product number types are joined with '|', and each buy adds its own XML. The buy
 * helpers walk buyV in order, cast each item to MyModulePriceBuy and keep those whose isValid() is
 * true.
 */
package hu.lanroto.module;

import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * Price of a module, with its possible buys
 */
public class MyModulePrice {
	public String priceCode;
	public String title;
	/**
	 * html text
	 */
	public String priceDescription;
	public String smallImageUrl;
	public String largeImageUrl;

	public MyVector sharewareTypeV = new MyVector();
	
	public MyVector productNumberTypeV = new MyVector();
	public MyVector buyV = new MyVector();

	public String expirationType;
	

	/**
	 * Left out of getXML's output.
	 */
	public String webInfo; // not in getXML
	
	public String getXML(){
		StringBuilder s = new StringBuilder(300);
		s.append("<price>");
		s.append("\n");
		s.append("  <priceCode>" + priceCode + "</priceCode>");
		s.append("\n");
		s.append("  <title>" + title + "</title>");
		s.append("\n");
		s.append("  <htmlDescription><![CDATA[");
		s.append(priceDescription);
		s.append("]]>");
		s.append("</htmlDescription>");
		s.append("\n");
		// An empty list leaves out the whole element; separators go only between items, so [A,B]
		// gives "A|B".
		if(sharewareTypeV.size() > 0){
			s.append("  <sharewareType>");
			for(int i=0;i< sharewareTypeV.size(); i++){
				s.append(sharewareTypeV.get(i)+"");
				if(i!= (sharewareTypeV.size()-1))
					s.append("|");
			}
			s.append("</sharewareType>");
			s.append("\n");
		}
		if(productNumberTypeV.size() > 0){
			s.append("  <productNumberType>");
			for(int i=0;i< productNumberTypeV.size(); i++){
				s.append(productNumberTypeV.get(i)+"");
				if(i!= (productNumberTypeV.size()-1))
					s.append("|");
			}
			s.append("</productNumberType>");
			s.append("\n");
		}
		if(!MyUtil.isEmpty(expirationType)){
			s.append("  <expirationtype>" + expirationType + "</expirationtype>");
			s.append("\n");
		}
		for(int i=0;i<buyV.size(); i++){
			s.append("  " + ((MyModulePriceBuy)buyV.get(i)).getXML());
			s.append("\n");
		}
		
		s.append("</price>");
		return s.toString();
	}
	
	/**
	 * Unlike getXML, every item gets a trailing ", ", so [A,B] gives "A, B, " and an empty list
	 * gives "".
	 */
	public String getSharewareTypes(){
		String result = "";
		for(int i=0;i<sharewareTypeV.size();i++){
			result += (sharewareTypeV.get(i)+"")+", "; 
				
		}
		return result;
	}
	
	/**
	 * Returns the first valid buy in list order, or null when none is valid; hasValidBuy depends
	 * on that null.
	 */
	public MyModulePriceBuy getFirstValidBuy(){
		MyModulePriceBuy result = null;
		MyModulePriceBuy mmpb;
		for(int i=0;i<buyV.size(); i++){
			mmpb = (MyModulePriceBuy)buyV.get(i);
			if(mmpb.isValid()){
				result = mmpb;
				break;
			}
		}
		return result;
	}
	
	public MyVector getValidBuys(){
		MyVector result = new MyVector(2);
		MyModulePriceBuy mmpb;
		for(int i=0;i<buyV.size(); i++){
			mmpb = (MyModulePriceBuy)buyV.get(i);
			if(mmpb.isValid()){
				result.add(mmpb);
			}
		}
		return result;
	}
	
	public boolean hasValidBuy(){
		return getFirstValidBuy() != null;
	}
	
}
