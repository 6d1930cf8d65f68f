<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<html><body><h2>Quiz <xsl:value-of select="/course/quiz/quizname"/></h2>
<p>Closes <xsl:value-of select="concat(/course/quiz/endyear,'-',/course/quiz/endmonth,'-',/course/quiz/endday,' ',/course/quiz/endhour,':',/course/quiz/endmin)"/></p>
<form method="post" action="{/course/global/cgi}/gs.admin.xTakeExam/HtdocsGrdSys/exams/">
<input type="hidden" name="unum" value="{/course/user/unum}"/>
<input type="hidden" name="course" value="{/course/coursename}"/>
<input type="hidden" name="quizname" value="{/course/quiz/quizname}"/>
<input type="hidden" name="comm" value="PROCESSEXAM"/>
<xsl:for-each select="/course/quiz/question">
<h3><xsl:value-of select="qid"/>. <xsl:value-of select="qtitle"/> (<xsl:value-of select="points"/> points)</h3>
<p><xsl:value-of select="qtext"/></p>
<xsl:variable name="name" select="concat('ans',qid)"/>
<xsl:choose>
<xsl:when test="type='mc'"><xsl:for-each select=".//answer">
<label><input type="checkbox" name="{$name}" value="{text}"/><xsl:value-of select="text"/></label><br/>
</xsl:for-each></xsl:when>
<xsl:otherwise><textarea name="{$name}" rows="8" cols="60"></textarea></xsl:otherwise>
</xsl:choose>
</xsl:for-each>
<p><input type="submit" value="Submit the exam"/></p>
</form></body></html>
</xsl:template>
</xsl:stylesheet>
