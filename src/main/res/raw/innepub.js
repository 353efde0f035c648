/*
 * Page script of the viewer: lays the chapter out in columns one view wide, moves between them,
 * and answers every request of the Java side through window.android.<Request>_Return.
 * Sizes from the Java side are view pixels; the page works in CSS pixels (view pixels / ratio).
 * A position is "epubcfi(/4/<step>...:<offset>)": each step is 2 * (n + 1) for the n-th element
 * child (highlight marks not counted), the offset counts characters in the last element's text.
 */
var InnEpub = { key: '', ratio: 1, width: 0, height: 0, pad: 0, page: 1, total: 1, sel: null };

function InnEpub_Init(token, width, height) {
	var ok = true;
	try {
		InnEpub.key = token;
		InnEpub.ratio = window.devicePixelRatio || 1;
		InnEpub.width = (width > 0 ? width / InnEpub.ratio : window.innerWidth);
		InnEpub.height = (height > 0 ? height / InnEpub.ratio : window.innerHeight);
		InnEpub.pad = Math.round(Math.min(InnEpub.width, InnEpub.height) * 0.05);
		var pad = InnEpub.pad, colWidth = InnEpub.width - 2 * pad, colHeight = InnEpub.height - 2 * pad;
		var root = document.documentElement.style, s = document.body.style;
		root.setProperty('margin', '0', 'important');
		root.setProperty('padding', '0', 'important');
		root.setProperty('height', InnEpub.height + 'px', 'important');
		s.setProperty('box-sizing', 'content-box', 'important');
		s.setProperty('margin', '0', 'important');
		s.setProperty('padding', pad + 'px', 'important');
		s.setProperty('width', colWidth + 'px', 'important');
		s.setProperty('height', colHeight + 'px', 'important');
		s.setProperty('-webkit-column-width', colWidth + 'px', 'important');
		s.setProperty('column-width', colWidth + 'px', 'important');
		s.setProperty('-webkit-column-gap', (2 * pad) + 'px', 'important');
		s.setProperty('column-gap', (2 * pad) + 'px', 'important');
		s.setProperty('column-fill', 'auto', 'important');
		var media = document.querySelectorAll('img, svg, video');
		for (var i = 0; i < media.length; i++) {
			media[i].style.setProperty('max-height', colHeight + 'px', 'important');
		}
		var end = document.createElement('span');
		end.id = 'innepub_end';
		document.body.appendChild(end);
		InnEpub.total = InnEpub_CountPages();
		InnEpub_ShowPage(1);
	} catch (e) {
		ok = false;
	}
	window.android.InnEpub_Init_Return(token, ok);
}

function InnEpub_CountPages() {
	var end = document.getElementById('innepub_end');
	var x = end ? end.getBoundingClientRect().left + window.pageXOffset : document.documentElement.scrollWidth - 1;
	return Math.max(1, Math.floor(x / InnEpub.width) + 1);
}

function InnEpub_PageOfX(x) {
	return Math.floor((x + window.pageXOffset) / InnEpub.width) + 1;
}

function InnEpub_ShowPage(page) {
	InnEpub.page = Math.max(1, Math.min(page, InnEpub.total));
	window.scrollTo((InnEpub.page - 1) * InnEpub.width, 0);
	return InnEpub.page;
}

function InnEpub_IsMark(el) {
	return el.nodeType == 1 && el.className == 'innepub_hl';
}

function InnEpub_Elements(parent) {
	var list = [];
	for (var n = parent.firstChild; n; n = n.nextSibling) {
		if (n.nodeType == 1 && !InnEpub_IsMark(n) && n.id != 'innepub_end') list.push(n);
	}
	return list;
}

function InnEpub_TextNodes(el) {
	var list = [], walker = document.createTreeWalker(el, NodeFilter.SHOW_TEXT, null, false), n;
	while ((n = walker.nextNode())) list.push(n);
	return list;
}

function InnEpub_MakeCfi(node, offset) {
	var el = node;
	while (el.nodeType != 1 || InnEpub_IsMark(el)) el = el.parentNode;
	var chars = 0;
	if (node.nodeType == 3) {
		var texts = InnEpub_TextNodes(el);
		for (var i = 0; i < texts.length && texts[i] != node; i++) chars += texts[i].length;
		chars += offset;
	}
	var steps = '';
	while (el && el != document.body) {
		var index = InnEpub_Elements(el.parentNode).indexOf(el);
		steps = '/' + (2 * (index + 1)) + steps;
		el = el.parentNode;
	}
	return 'epubcfi(/4' + steps + ':' + chars + ')';
}

function InnEpub_ReadCfi(cfi) {
	var m = /^epubcfi\(\/4((?:\/\d+)*):(\d+)\)$/.exec(cfi || '');
	if (!m) return null;
	var el = document.body, steps = m[1].split('/');
	for (var i = 1; i < steps.length; i++) {
		var next = InnEpub_Elements(el)[parseInt(steps[i], 10) / 2 - 1];
		if (!next) break;
		el = next;
	}
	var chars = parseInt(m[2], 10), texts = InnEpub_TextNodes(el);
	for (var j = 0; j < texts.length; j++) {
		if (chars <= texts[j].length) return { node: texts[j], offset: chars };
		chars -= texts[j].length;
	}
	if (texts.length > 0) return { node: texts[texts.length - 1], offset: texts[texts.length - 1].length };
	return { node: el, offset: 0 };
}

function InnEpub_Rect(node, offset) {
	if (node.nodeType != 3) return node.getBoundingClientRect();
	var range = document.createRange();
	var from = Math.min(offset, Math.max(node.length - 1, 0));
	range.setStart(node, from);
	range.setEnd(node, Math.min(from + 1, node.length));
	var rects = range.getClientRects();
	return rects.length > 0 ? rects[0] : node.parentNode.getBoundingClientRect();
}

function InnEpub_PageOfCfi(cfi) {
	var pos = InnEpub_ReadCfi(cfi);
	if (!pos) return -1;
	return Math.max(1, Math.min(InnEpub_PageOfX(InnEpub_Rect(pos.node, pos.offset).left + 1), InnEpub.total));
}

/* The first text position shown on the current page, as { cfi, text }. */
function InnEpub_PageStart() {
	var texts = InnEpub_TextNodes(document.body);
	for (var i = 0; i < texts.length; i++) {
		var node = texts[i];
		if (!/\S/.test(node.data)) continue;
		var last = InnEpub_PageOfX(InnEpub_Rect(node, node.length - 1).left + 1);
		if (last < InnEpub.page) continue;
		var lo = 0, hi = node.length - 1;
		while (lo < hi) {
			var mid = Math.floor((lo + hi) / 2);
			if (InnEpub_PageOfX(InnEpub_Rect(node, mid).left + 1) < InnEpub.page) lo = mid + 1; else hi = mid;
		}
		var range = document.createRange();
		range.setStart(node, lo);
		range.setEndAfter(document.body.lastChild);
		var text = range.toString().replace(/\s+/g, ' ').replace(/^\s+/, '').substring(0, 100);
		return { cfi: InnEpub_MakeCfi(node, lo), text: text };
	}
	return { cfi: 'epubcfi(/4:0)', text: '' };
}

function InnEpub_MoveReturn(name, token, ok) {
	var start = InnEpub_PageStart();
	window.android[name](token, ok, start.cfi, start.text, InnEpub.page, 0, Math.round((InnEpub.page - 1) * InnEpub.width * InnEpub.ratio), 0);
}

function InnEpub_Init_GetTotalCount(token) {
	try {
		InnEpub.total = InnEpub_CountPages();
		var start = InnEpub_PageStart();
		window.android.InnEpub_Init_GetTotalCount_Return(token, true, InnEpub.total, 0, start.cfi, start.text);
	} catch (e) {
		window.android.InnEpub_Init_GetTotalCount_Return(token, false, 0, 0, '', '');
	}
}

function InnEpub_MoveFirstPage(token) {
	InnEpub_ShowPage(1);
	InnEpub_MoveReturn('InnEpub_MoveFirstPage_Return', token, true);
}

function InnEpub_MoveLastPage(token) {
	InnEpub_ShowPage(InnEpub.total);
	InnEpub_MoveReturn('InnEpub_MoveLastPage_Return', token, true);
}

function InnEpub_MoveNextPage(token) {
	var ok = InnEpub.page < InnEpub.total;
	InnEpub_ShowPage(InnEpub.page + 1);
	InnEpub_MoveReturn('InnEpub_MoveNextPage_Return', token, ok);
}

function InnEpub_MovePrevPage(token) {
	var ok = InnEpub.page > 1;
	InnEpub_ShowPage(InnEpub.page - 1);
	InnEpub_MoveReturn('InnEpub_MovePrevPage_Return', token, ok);
}

function InnEpub_MoveTargetPage(token, pageNo) {
	var ok = pageNo >= 1 && pageNo <= InnEpub.total;
	InnEpub_ShowPage(pageNo);
	InnEpub_MoveReturn('InnEpub_MoveTargetPage_Return', token, ok);
}

function InnEpub_MoveAnchorName(token, anchor) {
	var el = document.getElementById(anchor) || document.getElementsByName(anchor)[0];
	if (el) InnEpub_ShowPage(InnEpub_PageOfX(el.getBoundingClientRect().left + 1));
	InnEpub_MoveReturn('InnEpub_MoveAnchorName_Return', token, el ? true : false);
}

function InnEpub_MoveCfiPage(token, cfi) {
	var page = InnEpub_PageOfCfi(cfi);
	if (page > 0) InnEpub_ShowPage(page);
	InnEpub_MoveReturn('InnEpub_MoveCfiPage_Return', token, page > 0);
}

function InnEpub_GetCfiPageNumber(token, cfi, echoData) {
	var page = InnEpub_PageOfCfi(cfi);
	window.android.InnEpub_GetCfiPageNumber_Return(token, page > 0, cfi, echoData, page);
}

/* ---- selection: a word at the long press, then its start or end follows the finger ---- */

function InnEpub_CaretAt(x, y) {
	var range = document.caretRangeFromPoint(x / InnEpub.ratio, y / InnEpub.ratio);
	if (!range || range.startContainer.nodeType != 3) return null;
	return { node: range.startContainer, offset: range.startOffset };
}

function InnEpub_WordStart(pos) {
	var o = pos.offset;
	while (o > 0 && /\S/.test(pos.node.data.charAt(o - 1))) o--;
	return { node: pos.node, offset: o };
}

function InnEpub_WordEnd(pos) {
	var o = pos.offset;
	while (o < pos.node.length && /\S/.test(pos.node.data.charAt(o))) o++;
	return { node: pos.node, offset: o };
}

function InnEpub_SelRange() {
	var range = document.createRange();
	range.setStart(InnEpub.sel.start.node, InnEpub.sel.start.offset);
	range.setEnd(InnEpub.sel.end.node, InnEpub.sel.end.offset);
	return range;
}

function InnEpub_ShowSelection() {
	var range = InnEpub_SelRange(), s = window.getSelection();
	s.removeAllRanges();
	s.addRange(range);
	var rects = range.getClientRects(), r = InnEpub.ratio;
	if (rects.length == 0) return [0, 0, 0, 0, 0, 0];
	var a = rects[0], b = rects[rects.length - 1];
	return [Math.round(a.left * r), Math.round(a.top * r), Math.round(a.height * r),
		Math.round(b.right * r), Math.round(b.top * r), Math.round(b.height * r)];
}

function InnEpub_Before(a, b) {
	var range = document.createRange();
	range.setStart(a.node, a.offset);
	range.setEnd(a.node, a.offset);
	return range.comparePoint(b.node, b.offset) > 0;
}

function InnEpub_SelectionAt(x, y, which) {
	var pos = InnEpub_CaretAt(x, y);
	if (!pos || !InnEpub.sel) return false;
	if (which == 'start') {
		pos = InnEpub_WordStart(pos);
		if (InnEpub_Before(pos, InnEpub.sel.end)) InnEpub.sel.start = pos;
	} else {
		pos = InnEpub_WordEnd(pos);
		if (InnEpub_Before(InnEpub.sel.start, pos)) InnEpub.sel.end = pos;
	}
	return true;
}

function InnEpub_SelectionReturn(name, token, ok, withText) {
	var p = ok ? InnEpub_ShowSelection() : [0, 0, 0, 0, 0, 0];
	if (withText) {
		var sc = '', ec = '', text = '';
		if (ok) {
			sc = InnEpub_MakeCfi(InnEpub.sel.start.node, InnEpub.sel.start.offset);
			ec = InnEpub_MakeCfi(InnEpub.sel.end.node, InnEpub.sel.end.offset);
			text = InnEpub_SelRange().toString();
		}
		window.android[name](token, ok, sc, ec, text, p[0], p[1], p[2], p[3], p[4], p[5]);
	} else {
		window.android[name](token, ok, p[0], p[1], p[2], p[3], p[4], p[5]);
	}
}

function InnEpub_SelectionStart(token, x, y) {
	var pos = InnEpub_CaretAt(x, y);
	InnEpub.sel = pos ? { start: InnEpub_WordStart(pos), end: InnEpub_WordEnd(pos) } : null;
	var ok = InnEpub.sel != null && InnEpub.sel.start.offset < InnEpub.sel.end.offset;
	if (!ok) InnEpub.sel = null;
	InnEpub_SelectionReturn('InnEpub_SelectionStart_Return', token, ok, false);
}

function InnEpub_SelectionMove_StartPoint(token, x, y) {
	InnEpub_SelectionReturn('InnEpub_SelectionMove_StartPoint_Return', token, InnEpub_SelectionAt(x, y, 'start'), false);
}

function InnEpub_SelectionMove_EndPoint(token, x, y) {
	InnEpub_SelectionReturn('InnEpub_SelectionMove_EndPoint_Return', token, InnEpub_SelectionAt(x, y, 'end'), false);
}

function InnEpub_SelectionEnd_StartPoint(token, x, y) {
	InnEpub_SelectionAt(x, y, 'start');
	InnEpub_SelectionReturn('InnEpub_SelectionEnd_StartPoint_Return', token, InnEpub.sel != null, true);
}

function InnEpub_SelectionEnd_EndPoint(token, x, y) {
	InnEpub_SelectionAt(x, y, 'end');
	InnEpub_SelectionReturn('InnEpub_SelectionEnd_EndPoint_Return', token, InnEpub.sel != null, true);
}

function InnEpub_DeleteSelection(token) {
	InnEpub.sel = null;
	window.getSelection().removeAllRanges();
	window.android.InnEpub_DeleteSelection_Return(token, true);
}

/* ---- highlights: the text between two positions is wrapped in marks of one id ---- */

function InnEpub_HLCreate(token, id, startCfi, endCfi, color) {
	var ok = false;
	try {
		var a = InnEpub_ReadCfi(startCfi), b = InnEpub_ReadCfi(endCfi);
		var range = document.createRange();
		range.setStart(a.node, a.offset);
		range.setEnd(b.node, b.offset);
		var texts = InnEpub_TextNodes(document.body), parts = [];
		for (var i = 0; i < texts.length; i++) {
			var t = texts[i];
			if (!range.intersectsNode(t)) continue;
			var from = (t == a.node ? a.offset : 0), to = (t == b.node ? b.offset : t.length);
			if (from < to) parts.push({ node: t, from: from, to: to });
		}
		for (var j = 0; j < parts.length; j++) {
			var node = parts[j].node;
			if (parts[j].to < node.length) node.splitText(parts[j].to);
			if (parts[j].from > 0) node = node.splitText(parts[j].from);
			var mark = document.createElement('span');
			mark.className = 'innepub_hl';
			mark.setAttribute('data-hlid', id);
			mark.style.backgroundColor = color;
			node.parentNode.insertBefore(mark, node);
			mark.appendChild(node);
		}
		ok = parts.length > 0;
	} catch (e) {
		ok = false;
	}
	window.getSelection().removeAllRanges();
	window.android.InnEpub_HLCreate_Return(token, ok, String(id), ok ? 0 : -1);
}

function InnEpub_HLRemove(token, id) {
	var marks = document.querySelectorAll('span.innepub_hl[data-hlid="' + id + '"]');
	for (var i = 0; i < marks.length; i++) {
		var parent = marks[i].parentNode;
		while (marks[i].firstChild) parent.insertBefore(marks[i].firstChild, marks[i]);
		parent.removeChild(marks[i]);
		parent.normalize();
	}
	window.android.InnEpub_HLRemove_Return(token, true, String(id));
}

/* ---- search: one page of pageSize matches, each with a part of its text ---- */

function InnEpub_Search(token, type, text, pageNo, pageSize, textMax, headerTag, footerTag) {
	var result = { error_code: 0, error_msg: '', total_cnt: 0, curr_cnt: 0, items: [] };
	try {
		var texts = InnEpub_TextNodes(document.body), all = '', starts = [];
		for (var i = 0; i < texts.length; i++) {
			starts.push(all.length);
			all += texts[i].data;
		}
		var lower = all.toLowerCase(), word = String(text).toLowerCase(), found = [];
		for (var at = word.length > 0 ? lower.indexOf(word) : -1; at >= 0; at = lower.indexOf(word, at + word.length)) found.push(at);
		result.total_cnt = found.length;
		var position = function (index) {
			var k = 0;
			while (k + 1 < starts.length && starts[k + 1] <= index) k++;
			return { node: texts[k], offset: index - starts[k] };
		};
		for (var f = (pageNo - 1) * pageSize; f < found.length && f < pageNo * pageSize; f++) {
			var s = position(found[f]), e = position(found[f] + word.length);
			var before = Math.max(0, Math.floor((textMax - word.length) / 2));
			var from = Math.max(0, found[f] - before), to = Math.min(all.length, from + Math.max(textMax, word.length));
			var snippet = all.substring(from, found[f]) + headerTag + all.substr(found[f], word.length) + footerTag + all.substring(found[f] + word.length, to);
			result.items.push({
				cfi_start: InnEpub_MakeCfi(s.node, s.offset),
				cfi_end: InnEpub_MakeCfi(e.node, e.offset),
				page_num: InnEpub_PageOfX(InnEpub_Rect(s.node, s.offset).left + 1),
				result_text: snippet.replace(/\s+/g, ' ')
			});
		}
		result.curr_cnt = result.items.length;
	} catch (e) {
		result = { error_code: -1, error_msg: String(e), total_cnt: 0, curr_cnt: 0, items: [] };
	}
	window.android.InnEpub_Search_Return(token, true, JSON.stringify(result));
}

/* ---- the image under a double tap, as its file URL ---- */

function InnEpub_FindImage(token, x, y) {
	var el = document.elementFromPoint(x / InnEpub.ratio, y / InnEpub.ratio);
	var src = (el && el.tagName && el.tagName.toLowerCase() == 'img') ? el.src : '';
	window.android.InnEpub_FindImage_Return(token, src != '', src);
}
