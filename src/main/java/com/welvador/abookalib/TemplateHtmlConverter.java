/*
 * Turns one chapter file into the complete page for the reader web view. buildHtml cuts the
 * chapter's head and body out with case-insensitive regexes and builds theme CSS and a load
 * script. It then fills a template resource through String.format. The template and two scripts
 * are read once into static caches that later calls reuse until finalize clears them.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welvador.abookalib.epub.InnEpub_FileAccessor;
import com.welvador.abookalib.log.ExceptionLogger;
import com.welvador.abookalib.util.FileUtil;
import com.welvador.abookalib.util.RegexUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TemplateHtmlConverter {
    /**
     * These caches are static, so every web view and call shares one copy. Null means the resource
     * is unread, and a failed read leaves it null so the next call retries.
     */
    private static String templateHtmlCache = null;

    private static String innEpubJsCache = null;
    private static String templateJsCache = null;
    private static String cachedResource = null;


    private static String logTag = "InnEpubViewer_TemplateHtmlConverter";
    private static boolean debugEnabled = false;
    private static int debugFileCounter = 0;


    /**
     * Resets the shared caches when an instance is collected, so the next build rereads all three
     * resources.
     */
    @Override
    protected final void finalize() throws Throwable {
        try {
            templateHtmlCache = null;
            innEpubJsCache = null;
            templateJsCache = null;
            cachedResource = null;
        } catch (Exception e) {
            return;
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns the start of the first regex match, or -1. For example, "<html><HEAD>" with the head
     * pattern gives 6.
     */
    private static int indexOfPattern(String pString, String pPattern) {
        Pattern pattern = Pattern.compile(pPattern);
        Matcher matcher = pattern.matcher(pString);

        if (matcher.find()) {
            return matcher.start();
        }

        return -1;
    }

    /**
     * Reads the template on first use and logs and rethrows errors, closing the stream either way.
     * The bytes are decoded in the platform default charset.
     */
    private static String loadTemplateHtml(Context context, InnR r) throws Exception {
        if (templateHtmlCache == null) {
            InputStream ins = null;
            try {
                ins = context.getResources().openRawResource(r.raw.template);

                if (debugEnabled == true){
                    Log.v("inno", logTag + " Template_Html : " + ins.available());
                }

                templateHtmlCache = new String(FileUtil.readAllBytes(ins));
            }
            catch(Exception e)
            {
                ExceptionLogger.logException(e);
                throw e;
            }
            finally
            {
                if (ins != null) {
                    try { ins.close(); } catch (IOException ignored) { }
                }
            }
        }

        return templateHtmlCache;
    }

    /**
     * Throws unless the chapter has <head>, </head>, a <body...> tag and </body>. The head tag
     * must carry no attributes, since its pattern allows nothing before >.
     */
    public static String buildHtml(Context context, InnR r, InnEpub_FileAccessor fileAccessor, String fullPath, InnEpubViewerParam viewerParam, InnEpubViewer_WebView webView) throws Exception {
        try {
            String loadedHtml = fileAccessor.getReadFile(context, fullPath);

            int head_start = indexOfPattern(loadedHtml, "<[Hh][Ee][Aa][Dd]>");
            if (head_start == -1) {
                throw new Exception("head open tag not found.");
            }

            int head_end = indexOfPattern(loadedHtml, "</[Hh][Ee][Aa][Dd]>");
            if (head_end == -1) {
                throw new Exception("head close tag not found.");
            }

            // The lazy .*? stops at the first > after <body. Because . matches no line break, a
            // body tag split across lines is not found here.
            int body_start = indexOfPattern(loadedHtml, "<[Bb][Oo][Dd][Yy].*?>");
            if (body_start == -1) {
                throw new Exception("body open tag not found.");
            }

            int body_start_end = loadedHtml.indexOf(">", body_start);

            int body_end = indexOfPattern(loadedHtml, "</[Bb][Oo][Dd][Yy]>");
            if (body_end == -1) {
                throw new Exception("body close tag not found.");
            }

            // Skips six characters, the length of the matched head tag: with <head> at index 6,
            // the contents start at 12 and run up to </head>.
            String headFirstPart = loadedHtml.substring(head_start + "<head>".length(), head_end).trim();
            String bodyOpen = loadedHtml.substring(body_start, body_start_end + 1).trim();
            String bodyText = loadedHtml.substring(body_start_end + 1, body_end).trim();

            // Drops the first self-closing title tag, such as <title/> or <title />; a title with
            // a closing tag is kept.
            headFirstPart = RegexUtil.removeFirstMatch(headFirstPart, "<[Tt][Ii][Tt][Ll][Ee].?/>");
            bodyText = RegexUtil.replaceMatches(bodyText, "<[Aa][Uu][Dd][Ii][Oo].*?>", "[Aa][Uu][Tt][Oo][Pp][Ll][Aa][Yy].?=[ ]?.?[Tt][Rr][Uu][Ee].?");

            String themeMode = InnEpubViewerParam_Config.getThemeMode(viewerParam.viewOptionInfo.themeModeIndex);
            ReadingTheme theme = InnEpubViewerParam_Config.getThemeModeConfig(r, themeMode);


            // The CSS goes inside a rule the template opens. It starts with declarations, closes
            // that rule with }, and ends inside an unclosed html or h5 rule, so the template
            // supplies the surrounding braces.
            String css = "";
            // The normal theme keeps the book's own colors; every other theme forces its
            // background and text color with !important.
            if (InnEpubViewerParam_Config.getThemeMode(viewerParam.viewOptionInfo.themeModeIndex).equals(InnEpubViewerParam_Config.EPUB_VIEW_THEME_NORMAL) == false) {
                css = css + "background-color: " + theme.backgroundColor + " !important;";
                css = css + "color: " + theme.textColor + " !important;";
            }
            css = css + "} html { font-size:1em; ";

            int selectedCssOption = InnEpubViewerParam_Config.getCssOption(viewerParam.viewOptionInfo.cssOptionIndex);
            // This option forces every element to 1em, then restores h1 to h5 sizes and margins so
            // headings still stand out.
            if (selectedCssOption == InnEpubViewerParam_Config.CSS_OPTION_REMOVE_FONT) {
                css = css + "} * {font-size:1em !important;}";
                css = css + "h1 {font-size:2em !important;margin-top:0.67em !important;margin-bottom:0.67em !important;margin-left:0;margin-right:0;font-weight:bold;}";
                css = css + "h2 {font-size:1.5em !important;margin-top:0.83em !important;margin-bottom:0.83em !important;margin-left:0;margin-right:0;font-weight:bold;}";
                css = css + "h3 {font-size:1.17em !important;margin-top:1em !important;margin-bottom:1em !important;margin-left:0;margin-right:0;font-weight:bold;}";
                css = css + "h4 {font-size:0.83em !important;margin-top:1.67em !important;margin-bottom:1.67em !important;margin-left:0;margin-right:0;font-weight:bold;}";
                css = css + "h5 {font-size:0.67em !important;margin-top:2.33em !important;margin-bottom:2.33em !important;margin-left:0;margin-right:0;font-weight:bold;";
            }

            // The view key is placed unescaped inside single quotes, so it must not contain a
            // quote character.
            String onLoadJs = "window.addEventListener('load', function(){InnEpub_Init( '" + webView.getViewKey() + "', " + webView.getViewWidth() + ", " + webView.getViewHeight() + ");  }, false);";

            // From API 19 on, the page also cancels selectstart, which stops native text selection
            // from starting.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                onLoadJs = onLoadJs + "document.onselectstart = function() {return false;}";
            }


            // The eleven arguments fill the template's specifiers in this order. Because
            // String.format is used, any literal % in the template must appear as %%.
            String retval = String.format(loadTemplateHtml(context, r), css, theme.backgroundColor, theme.backgroundColor, theme.textColor, InnEpubViewerParam_Config.getTextLineSize(viewerParam.viewOptionInfo.textLineSizeIndex), headFirstPart, loadInnEpubJs(context, r), loadTemplateJs(context, r), onLoadJs, bodyOpen, bodyText);

            if (debugEnabled == true) {
                if (debugEnabled == true) {
                    ++debugFileCounter;

                    String FILENAME = "sdcard/abookalib/logfiles/log.file." + debugFileCounter + ".txt";
                    File file = new File(FILENAME);
                    try {
                        // mkdirs on the file path also creates a folder with the file's own name.
                        // delete removes that empty folder so createNewFile can make the file in
                        // its place.
                        file.mkdirs();
                        file.delete();
                        file.createNewFile();

                        BufferedWriter bufWriter = new BufferedWriter(new FileWriter(file, true));
                        bufWriter.append(retval);
                        bufWriter.newLine();
                        bufWriter.flush();
                        bufWriter.close();


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("inno", logTag + ", debug file write success");
            }

            return retval;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Uses the same lazy, cached read as loadTemplateHtml, here for the templatejs resource.
     */
    private static String loadTemplateJs(Context context, InnR r) throws Exception {
        if (templateJsCache == null) {
            InputStream ins = null;
            try {
                ins = context.getResources().openRawResource(r.raw.templatejs);

                if (debugEnabled == true){
                    Log.v("inno", logTag + " TemplateJS : " + ins.available());
                }

                templateJsCache = new String(FileUtil.readAllBytes(ins));
            } catch (Exception e) {
                ExceptionLogger.logException(e);
                throw e;
            } finally {
                if (ins != null) {
                    try { ins.close(); } catch (IOException ignored) { }
                }
            }
        }

        return templateJsCache;
    }

    /**
     * Uses the same lazy, cached read for the innepub resource.
     */
    private static String loadInnEpubJs(Context context, InnR r) throws Exception {
        if (innEpubJsCache == null) {
            InputStream ins = null;
            try {
                ins = context.getResources().openRawResource(r.raw.innepub);

                if (debugEnabled == true){
                    Log.v("inno", logTag + " Template_Js : " + ins.available());
                }

                innEpubJsCache = new String(FileUtil.readAllBytes(ins));
            } catch (Exception e) {
                ExceptionLogger.logException(e);
                throw e;
            } finally {
                if (ins != null) {
                    try { ins.close(); } catch (IOException ignored) { }
                }
            }
        }

        return innEpubJsCache;
    }

}
