/*
 * Taps inside the page: a highlight mark tells its id, an image, video or audio tells its
 * inncontent_image:// / inncontent_video:// / inncontent_audio:// link (the file:// URL after
 * the prefix), and a link tells that the tap is taken, so the viewer does not turn the page.
 */
function InnEpub_MediaUrl(el) {
	var src = el.currentSrc || el.src || '';
	if (src == '') {
		var source = el.getElementsByTagName('source')[0];
		if (source) src = source.src;
	}
	return src;
}

function InnEpub_OnClick(event) {
	for (var el = event.target; el && el.nodeType == 1; el = el.parentNode) {
		var tag = el.tagName.toLowerCase();
		if (el.className == 'innepub_hl') {
			window.android.selectHighlight(el.getAttribute('data-hlid'));
			return;
		}
		if (tag == 'img' || tag == 'video' || tag == 'audio') {
			event.preventDefault();
			var kind = (tag == 'img' ? 'image' : tag);
			window.android.selectMultimedia('inncontent_' + kind + '://' + InnEpub_MediaUrl(el));
			return;
		}
		if (tag == 'a' && el.getAttribute('href')) {
			window.android.selectClick();
			return;
		}
	}
}

window.addEventListener('load', function () {
	var media = document.querySelectorAll('video, audio');
	for (var i = 0; i < media.length; i++) {
		media[i].removeAttribute('controls');
		media[i].removeAttribute('autoplay');
		media[i].setAttribute('preload', 'none');
		if (media[i].tagName.toLowerCase() == 'audio') {
			media[i].style.display = 'inline-block';
			media[i].style.width = '3em';
			media[i].style.height = '3em';
			media[i].style.border = '1px solid';
			media[i].style.borderRadius = '1.5em';
		}
	}
	document.addEventListener('click', InnEpub_OnClick, true);
}, false);
