/*
 * Callback interface through which dialogs and screens report user actions to their host;
 * MoveDialog, for one, calls moveBookGroup with the id parsed from the group picked in its
 * spinner.
 */
package org.bridalor.android.ui.listener;

import java.util.HashMap;

public interface ReturnEventListener {
	public void checked(boolean value, int pos);
	public void orderBy(String orderBy);
	public void login(int activity, HashMap<String, String> params);
	public void logout(HashMap<String, String> params);
	public void categoryClick(int codeKey, HashMap<String, Object> sparams, int groupCode, String subCode);
	
	public void StoreLoginEvnet(String token);
	public void bookCase(int Position, String bookid, String message);
	
	public void search(String bookid);
	
	public void returnOk(int Position);
	public void showReturnBookDialog(String bookid);
	
	public void moveBookGroup(int groupId);
	
	public void downBook(String bookid, int filsize);
}
