/*
 * Splits a bundled text resource into screen-sized pages of wrapped lines for a paged reader.
 * setCanvas must run before any page is read, because it fixes the font, the line width and the
 * lines per page. Each page read goes through readCN, which wraps characters into lines and stores
 * them in PrevPageBuf, a cache of at most BUFFER_SIZE pages. LineVector records where each page
 * starts, so gotoPage can reopen the stream, skip ahead and rebuild the cache for a page that has
 * been evicted. The current page number is saved to and restored from a record store.
 */
package com.obsavo.j2me.ebook;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 *书籍输入类，主要实现了读取输入流、翻页前进、后退等功能
 */
public class UTF8InputStream
{
    private int iRt;
    InputStreamReader inreader;
    /**
     * Maps a global line index, (page-1)*iLineCount+line, to that line's text.
     */
    private Hashtable PrevPageBuf;
    private int iPage=0;
    private final int BUFFER_SIZE=20;
    RecordStore myStore;
    private int iCNWidth;//中文字符宽度
    private int iChHeight;//字符高度
    /**
     * Entry k is the character offset where page k+1 starts; entry 0 is always 0, so it is seeded
     * in the constructor.
     */
    private Vector LineVector;
    /**
     * Counts characters read, not bytes, so offsets can be replayed with gotoPos whatever the
     * encoding.
     */
    private long lStreamPos;
    private int iLineCount;//每页显示的行数
    /**
     * A character that did not fit on the last line and is carried to the start of the next read;
     * 0 means there is none.
     */
    char cLast;
    private int iScreenWidth;
    Font myFont;
    private Object parent;
    /**
     * Set while gotoPage rebuilds the cache, so getPageNow reports -1 meanwhile.
     */
    private boolean bBlocked;
    String encoding;

    public UTF8InputStream(String s, Object parent) throws UnsupportedEncodingException
    {
        InputStream instream = this.getClass().getResourceAsStream("/2");
        inreader=new InputStreamReader(instream,s);
        encoding= s;
        this.parent = parent;
        iCNWidth=0;//中文字符宽度
        iChHeight=0;//字符高度
        iLineCount=0;//每页显示的行数
        iScreenWidth=0;
        cLast=0;
        iRt=0;
        iPage = 0;
        LineVector = new Vector();
        LineVector.addElement(new Long(0));
        lStreamPos =0;
    }
    public void setCanvas(Canvas cvs, boolean bSE)
    {
        iScreenWidth=cvs.getWidth();
        int iScreenHeight =cvs.getHeight();
        if(!MyBook.USE_SMALL)
        {
          myFont=Font.getDefaultFont();
        }else
        {
          myFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        iCNWidth=myFont.charWidth('你');
        iChHeight=myFont.getHeight();
        System.out.println(iCNWidth);
        System.out.println(iChHeight);
        // For example, a height of 320 with a 16-pixel font gives 20 lines, or 19 when bSE
        // reserves a line.
        iLineCount=iScreenHeight / iChHeight;
        if(bSE)
        {
          iLineCount--;
        }
        PrevPageBuf = new Hashtable(iLineCount* BUFFER_SIZE);
    }

	/**
	 * Must be called after setCanvas. It replays nextPage from the start up to the saved page,
	 * which also fills LineVector on the way; with no saved page it loads page 1.
	 */
	public void readstore()
	{
        try
        {
            myStore=RecordStore.openRecordStore("Page",true);
            int iPg;
            iPg=readPageFromStore();
            if(iPg!=0)
            {
                for(int i = 0 ; i< iPg;i++ )
                    nextPage();
            }
            else
                nextPage();
        }catch(RecordStoreFullException e){
        }catch(RecordStoreNotFoundException e){
        }catch(RecordStoreException e){
        }
    }
    /**
     * Reads one character at a time until iLineCount lines are full. It returns -1 only if the
     * stream is already at its end and no character is carried; otherwise it returns the line
     * count, padding a short final page with empty lines.
     */
    public int readCN() throws IOException
    {
        System.gc();
        char tmp[] = new char[1];
        char ch[];
        ch=new char[iScreenWidth];
        boolean Breturn=false;
        int iLength=0;

        int iLines=0;
        int iLineWidth=0;
        // The carried cLast, if any, starts the first line of this page.
        iRt=inreader.read(tmp,0,1);
        if(iRt == -1 && cLast == 0) return -1;//end of file
        if(iRt >0) lStreamPos++;
        if(cLast!=0)
        {
            iLength++;
            ch[iLength-1]=cLast;
            iLineWidth+=myFont.charWidth(cLast);
        }
        while(iRt!=-1 )
        {
            // A full or ended line is flushed before the current character is handled; the current
            // character is remembered in case the page ends here.
            if((iLineWidth>=iScreenWidth) || (Breturn==true))
            {
                bufferString(iLines,new String(ch,0,iLength));//把ch装入PrevPageBuf
                if((tmp[0]==13) || (tmp[0]==10))
                {
                    cLast=0;
                }else
                {
                    cLast=tmp[0];
                }
                ch=null;
                ch=new char[iScreenWidth];
                iLength=0;
                iLineWidth=0;
                iLines++;
                Breturn=false;
                if(iLines>=iLineCount)
                {
                    if(LineVector.size() <= iPage)
                    {
                        // The character that did not fit was already counted, so the next page
                        // begins at lStreamPos-1, where cLast sits.
                        LineVector.addElement(new Long(lStreamPos -1));//记录下一页第一字符位置
                    }
                    return iLines;
                }
            }
            if(iRt>0)
            {
                // CR is dropped. LF ends the line only when the line holds text, so runs of blank
                // lines collapse.
                if((tmp[0]==13)||(tmp[0]==10))
                {
                     if((tmp[0]==10)&&(iLength>=1))
                    {
                        Breturn=true;
                    }
                }else
                {
                    // The character would push the line past the screen width, so the line is
                    // flushed first and the character opens the next line.
                    if((iLineWidth+(myFont.charWidth(tmp[0])))>iScreenWidth)
                    {
                        bufferString(iLines,new String(ch,0,iLength));//把ch装入PrevPageBuf
                        cLast=tmp[0];
                        ch=null;
                        ch=new char[iScreenWidth];
                        iLength=0;
                        iLineWidth=0;
                        iLines++;
                        Breturn=false;
                        if(iLines>=iLineCount)
                        {
                            if(LineVector.size() <= iPage)
                            {
                                LineVector.addElement(new Long(lStreamPos -1));//记录下一页第一字符位置
                            }
                            return iLines;
                        }
                    }
                    iLineWidth+=myFont.charWidth(tmp[0]);
                    ch[iLength]=tmp[0];
                    iLength++;
                }
            }
            tmp = null;
            tmp=new char[1];
            iRt=inreader.read(tmp,0, 1);
            if(iRt>0) lStreamPos++;
        }
        cLast=0; // the end of file was reached, so nothing is carried
        if(iLength>0)
        {
            bufferString(iLines,new String(ch,0,iLength));
            iLines++;
        }
        if(iLines < iLineCount)
        {
            for(int i1=iLines;i1<iLineCount;i1++)//不足一页时以空行补齐
            {
                bufferString(iLines,new String());
                iLines++;
            }
        }
        return iLines;
    }

    public void bufferString(int iLine,String sLine){//把一行装入PrevPageBuf，超过限制时删除最早一页的对应行
        // Once BUFFER_SIZE pages are held, the same line of page iPage-BUFFER_SIZE is dropped;
        // with BUFFER_SIZE 20 and 10 lines, filling page 21 removes line i of page 1.
        if(PrevPageBuf.size() >= BUFFER_SIZE * iLineCount)
            PrevPageBuf.remove(new Integer((iPage - BUFFER_SIZE-1)* iLineCount+iLine));
        PrevPageBuf.put(new Integer((iPage - 1)* iLineCount+iLine), sLine);
    }

    /**
     * Returns the new page number, -1 at end of file with iPage restored, or 0 on a read error.
     */
    public int nextPage()//从PrevPageBuf取字符串或从文本读字符串
    {
        try
        {
            iPage++;
            // A page counts as cached when its first line is present.
            if (PrevPageBuf.get(new Integer((iPage - 1)* iLineCount)) != null)//可在PrevPageBuf取字符串
            {
                return iPage;
            }
            else//不在PrevPageBuf需从文本读字符串
            {
                if(readCN() !=-1) //读取一页
                    return iPage;
                else
                {
                  iPage--;
                  return -1;// 文件结尾
                }
            }
        }
        catch(IOException e)
        {
            return 0;
        }
    }

    /**
     * Always returns 1, including on the first page, where nothing changes.
     */
    public int prevPage()
    {
        if(!(iPage>1))
            return  1;//this is the first page,can not roll prev page
        iPage--;
        gotoPage(iPage);
        return 1;
    }

    /**
     * The page must be cached, and s needs room for iLineCount lines.
     */
    public void getCurrentPage(String s[])
    {
        for(int i=0;i<iLineCount;i++)
        {
            s[i]=new String(PrevPageBuf.get(new Integer((iPage - 1)* iLineCount+i)).toString());
        }
        return ;
    }
    protected void savePageToStore()
    {
        String str=String.valueOf(iPage);
        byte SaveInfo[] = str.getBytes();
        try
        {
            // A next record ID of 1 means the store is still empty, so the first record is added;
            // after that record 1 is overwritten.
            if(myStore.getNextRecordID()==1)
            {
                myStore.addRecord(SaveInfo,0,SaveInfo.length );
            }else
            {
                myStore.setRecord(1,SaveInfo,0,SaveInfo.length);
            }
        }catch(RecordStoreNotOpenException e){
        }catch(RecordStoreException e){
        }
    }

    /**
     * Returns 0 when no page has been saved or the store cannot be read.
     */
    protected int readPageFromStore()
    {
        int iLength;
        int iPg=0;
        byte ReadInfo[] =new byte[10] ;
        try
        {
            iLength = myStore.getRecord(1,ReadInfo, 0);
            iPg=Integer.parseInt(new String(ReadInfo ,0,iLength));
        }catch(RecordStoreFullException e){
        }catch(RecordStoreNotFoundException e){
        }catch(RecordStoreException e){
        }
        return iPg;
    }
    protected int firstPage()
    {
        iPage=1;
        gotoPage(iPage);
        return iPage;
    }
    /**
     * There are three cases: the page is not yet reached, so read forward; the page is known but
     * evicted, so rebuild; or the page is cached, so just select it.
     */
    public int gotoPage(int iPge)
    {
        // LineVector has no entry past page iPge, so page iPge has not been read through yet and
        // is reached by reading sequentially.
        if ( LineVector.size() <=iPge)
        {
            while( iPage< iPge)
            {
                nextPage();
            }
        }
        else if ((PrevPageBuf.get(new Integer((iPge-1)* iLineCount))) == null)
        {
            bBlocked = true;
            PrevPageBuf = null;
            System.gc();
            PrevPageBuf = new Hashtable(iLineCount* BUFFER_SIZE);
            int j;
            long lStartPos=0;
            // The rebuild refills up to BUFFER_SIZE pages ending at iPge. For iPge 30, reading
            // starts at the offset of page 11 and reads pages 11 to 30; for iPge 5, it starts at 0
            // and reads pages 1 to 5.
            if ( iPge>BUFFER_SIZE)
            {
                this.iPage = iPge -BUFFER_SIZE;
                j=BUFFER_SIZE;
            }
            else
            {
                j = iPge;
                this.iPage =0;
            }

            if ( this.iPage >0)
            {
                lStartPos= ((Long)LineVector.elementAt(this.iPage)).longValue();
            }
            gotoPos( lStartPos);

            for(int x=1; x<= j; x++)
            {
                nextPage();
            }
            bBlocked = false;
        }else{
             this.iPage = iPge;
        }
        return this.iPage;
    }

    public int getPageNow()
    {
        if(bBlocked) return -1;
        return iPage;
    }
    /**
     * The reader cannot seek, so the resource is reopened and lPos characters are skipped. cLast
     * is cleared because the replay starts exactly at the carried character.
     */
    private void gotoPos(long lPos)
    {
        try{
            inreader.close();
            System.gc();
            InputStream instream = this.getClass().getResourceAsStream("/2");
            inreader=new InputStreamReader(instream,this.encoding);
            lStreamPos=lPos;
            cLast=0;
            int i = 0;
            while (i<lPos)
            {
                if(inreader.read()>0) i++;
            }
        }catch(IOException e) {}
    }

}
