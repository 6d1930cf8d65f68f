<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:variable name="q" select="concat(/*/global/cgi,'/gs.admin.xQuestions/HtdocsGrdSys/quizzes/?unum=',/*/user/unum,'&amp;course=',/*/coursename,'&amp;quizname=',/*/quiz/quizname,'&amp;qid=',/*/quiz/question/qid)"/>
<xsl:template match="/">
<html><body>
<h2>Question <xsl:value-of select="/*/quiz/question/qid"/> (quiz <xsl:value-of select="/*/quiz/quizname"/>, <xsl:value-of select="/*/coursename"/>)</h2>
<form method="post" action="{/*/global/cgi}/gs.admin.xQuestions/HtdocsGrdSys/quizzes/">
<input type="hidden" name="unum" value="{/*/user/unum}"/>
<input type="hidden" name="course" value="{/*/coursename}"/>
<input type="hidden" name="quizname" value="{/*/quiz/quizname}"/>
<xsl:choose>
<xsl:when test="starts-with(/*/function,'New')"><input type="hidden" name="comm" value="ADD"/></xsl:when>
<xsl:otherwise><input type="hidden" name="comm" value="UPDATE"/>
<input type="hidden" name="oldqid" value="{/*/quiz/question/qid}"/></xsl:otherwise>
</xsl:choose>
<table>
<xsl:for-each select="/*/quiz/question/qid|/*/quiz/question/qtitle|/*/quiz/question/category|/*/quiz/question/type|/*/quiz/question/points|/*/quiz/question/qtext">
<tr><td><xsl:value-of select="name()"/></td><td><input name="{name()}" value="{.}"/></td></tr>
</xsl:for-each>
</table>
scoring <select name="option"><option value="&lt;option&gt;&lt;scoring&gt;nc&lt;/scoring&gt;&lt;/option&gt;">nc: no points unless the ticked values reach the question's points</option><option value="&lt;option&gt;&lt;scoring&gt;sum&lt;/scoring&gt;&lt;/option&gt;"><xsl:if test="/*/quiz/question/option/scoring[.!='' and .!='nc']"><xsl:attribute name="selected">selected</xsl:attribute></xsl:if>sum: the ticked values added</option></select><br/>
<input type="submit" value="Save"/>
</form>
<form method="post" action="{/*/global/cgi}/gs.admin.xQuestions/HtdocsGrdSys/quizzes/">
<input type="hidden" name="unum" value="{/*/user/unum}"/>
<input type="hidden" name="course" value="{/*/coursename}"/>
<input type="hidden" name="quizname" value="{/*/quiz/quizname}"/>
<input type="submit" name="comm" value="CANCEL"/>
</form>
</body></html>
</xsl:template>
</xsl:stylesheet>
