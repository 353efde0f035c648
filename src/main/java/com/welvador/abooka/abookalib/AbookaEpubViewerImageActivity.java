package com.welvador.abooka.abookalib;

import com.welvador.abookalib.InnEpubViewer_Image_Activity;
import com.welvador.abookalib.InnR;

import org.bridalor.android.ui.util.TalsaRaUtil;

public class AbookaEpubViewerImageActivity extends InnEpubViewer_Image_Activity{
	
	private AbookaResource abookaResource = new AbookaResource();
	
	@Override
	protected InnR getNewInnR(){
		// 어북카용 리소스에 대응한다.
		return abookaResource;
	}
	
	//Activity의 화면전환으로 인한 작업.
	@Override
	protected void onPause() {
		
		boolean isDeleteEvent = true;
		
		//키핍 상태가 Y일 때만 temp 파일을 삭제하고 닫는다.
		if(AbookaEpubViewerActivity.getTalsaRaKeepFileYNB(getApplicationContext()).equals("B")){
			isDeleteEvent = false;
		}else{
			if(AbookaEpubViewerActivity.getTalsaRaKeepFileYNB(getApplicationContext()).equals("Y")){
				isDeleteEvent = true;
			}else{
				isDeleteEvent = false;
			}
		}
		
		if(isDeleteEvent){
			try {
				TalsaRaUtil.removeTempFile(getApplicationContext());
			} catch (Exception exception) {
				exception.printStackTrace();
			} 
			// A pause with "Y" means the user left the app, not pressed back. Closing here lets
			// the viewer resume with its restart flag set and reopen KM content.
			finish();
		}
		
		super.onPause();
	}
	
	//뒤로가기버튼을 누르면 상태값이 Y인 경우 B 로 변환되어 리소스 삭제를 막은다음. 뒤로간다.
	@Override
	public void onBackPressed() {
		// Storing "B" before finishing makes the following onPause keep the temp files. It also
		// makes the viewer's next onResume skip its restart.
		if(AbookaEpubViewerActivity.getTalsaRaKeepFileYNB(getApplicationContext()).equals("Y")){
			AbookaEpubViewerActivity.setTalsaRaKeepFileYNB(getApplicationContext(), "B");
			finish();
		}
		super.onBackPressed();
	};
}
