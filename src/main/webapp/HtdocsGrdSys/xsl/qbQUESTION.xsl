<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:variable name="q" select="concat(/*/global/cgi,'/gs.admin.xQuestionBank/HtdocsGrdSys/quizzes/?unum=',/*/user/unum,'&amp;course=',/*/coursename,'&amp;quizname=',/*/quiz/quizname,'&amp;qid=',/*/quiz/question/qid)"/>
<xsl:variable name="d" select="/*/quiz/question/detail[*]"/>
<xsl:variable name="o" select="/*/quiz/question/option[*]"/>
<xsl:template match="/">
<html><body>
<h2>Bank question <xsl:value-of select="/*/quiz/question/qid"/> (quiz <xsl:value-of select="/*/quiz/quizname"/>, <xsl:value-of select="/*/coursename"/>)</h2>
<p><xsl:value-of select="/*/quiz/question/qtitle"/> (<xsl:value-of select="/*/quiz/question/type"/>, <xsl:value-of select="/*/quiz/question/points"/> points)</p>
<p><xsl:value-of select="/*/quiz/question/qtext"/></p>
<ol><xsl:for-each select="$d/answer"><li><xsl:value-of select="text"/> (<xsl:value-of select="val"/>)</li></xsl:for-each></ol>
<p>Scoring: <xsl:value-of select="$o/scoring"/></p>
<xsl:if test="starts-with(/*/function,'Edit')">
<form method="post" action="{/*/global/cgi}/gs.admin.xQuestionBank/HtdocsGrdSys/quizzes/">
<input type="hidden" name="unum" value="{/*/user/unum}"/>
<input type="hidden" name="course" value="{/*/coursename}"/>
<input type="hidden" name="quizname" value="{/*/quiz/quizname}"/>
<input type="hidden" name="qid" value="{/*/quiz/question/qid}"/>
<input type="hidden" name="comm" value="SAVE"/>
detail <textarea name="detail" rows="6" cols="80"><xsl:apply-templates select="$d" mode="s"/></textarea><br/>
scoring <select name="option"><option value="&lt;option&gt;&lt;scoring&gt;nc&lt;/scoring&gt;&lt;/option&gt;">nc: no points unless the ticked values reach the question's points</option><option value="&lt;option&gt;&lt;scoring&gt;sum&lt;/scoring&gt;&lt;/option&gt;"><xsl:if test="/*/quiz/question/option/scoring[.!='' and .!='nc']"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>sum: the ticked values added</option></select><br/>
<input type="submit" value="Save"/>
</form>
<form method="post" action="{/*/global/cgi}/gs.admin.xQuestionBank/HtdocsGrdSys/quizzes/">
<input type="hidden" name="unum" value="{/*/user/unum}"/>
<input type="hidden" name="course" value="{/*/coursename}"/>
<input type="hidden" name="quizname" value="{/*/quiz/quizname}"/>
<input type="hidden" name="qid" value="{/*/quiz/question/qid}"/>
<input type="hidden" name="comm" value="ADDANSWER"/>
<textarea name="detail" rows="6" cols="80">&lt;detail&gt;<xsl:apply-templates select="$d/*" mode="s"/>&lt;answer&gt;&lt;text&gt;&lt;/text&gt;&lt;val&gt;0&lt;/val&gt;&lt;/answer&gt;&lt;/detail&gt;</textarea><br/>
<input type="submit" value="Add answer"/>
</form>
<xsl:for-each select="$d/answer">
<xsl:variable name="a" select="."/>
<form method="post" action="{/*/global/cgi}/gs.admin.xQuestionBank/HtdocsGrdSys/quizzes/">
<input type="hidden" name="unum" value="{/*/user/unum}"/>
<input type="hidden" name="course" value="{/*/coursename}"/>
<input type="hidden" name="quizname" value="{/*/quiz/quizname}"/>
<input type="hidden" name="qid" value="{/*/quiz/question/qid}"/>
<input type="hidden" name="comm" value="DELETEANSWER"/>
<input type="hidden" name="detail"><xsl:attribute name="value">&lt;detail&gt;<xsl:apply-templates select="$d/*[count(.|$a)=2]" mode="s"/>&lt;/detail&gt;</xsl:attribute></input>
<xsl:value-of select="text"/> <input type="submit" value="Delete answer"/>
</form>
</xsl:for-each>
</xsl:if>
<a href="{$q}&amp;comm=METADATA">Question data</a>
 <a href="{$q}&amp;comm=QUESTIONBANKLIST">All questions</a>
</body></html>
</xsl:template>
<xsl:template match="*" mode="s">&lt;<xsl:value-of select="name()"/>&gt;<xsl:apply-templates mode="s"/>&lt;/<xsl:value-of select="name()"/>&gt;</xsl:template>
</xsl:stylesheet>
