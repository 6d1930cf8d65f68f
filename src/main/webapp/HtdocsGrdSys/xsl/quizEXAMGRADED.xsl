<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<html><body><h2>Quiz <xsl:value-of select="/course/quiz/quizname"/><xsl:if test="/course/student"> of <xsl:value-of select="/course/student/accesscode"/></xsl:if></h2>
<p>Score: <b id="total"><xsl:value-of select="/course/quiz/std-total"/></b> of <xsl:value-of select="/course/quiz/points"/></p>
<table border="1"><tr><th>#</th><th>Question</th><th>Answer</th><th>Score</th><th>Points</th></tr>
<xsl:for-each select="/course/quiz/question">
<tr><td><xsl:value-of select="qid"/></td><td><xsl:value-of select="qtitle"/>: <xsl:value-of select="qtext"/></td>
<td><xsl:for-each select=".//answer[std-selected='YES']"><xsl:value-of select="text"/> (<xsl:value-of select="val"/>) </xsl:for-each>
<xsl:value-of select="std-wrote"/></td>
<td><xsl:value-of select="std-score"/>
<xsl:if test="/course/function='takenExam.CHANGEBLE'">
<form method="post" action="{/course/global/cgi}/gs.admin.xQGrader/HtdocsGrdSys/exams/">
<input type="hidden" name="unum" value="{/course/user/unum}"/>
<input type="hidden" name="course" value="{/course/coursename}"/>
<input type="hidden" name="quizname" value="{/course/quiz/quizname}"/>
<input type="hidden" name="accesscode" value="{/course/student/accesscode}"/>
<input type="hidden" name="qid" value="{qid}"/>
<input type="hidden" name="comm" value="HANDGRADEQUESTION"/>
<input type="text" name="score" value="{number(concat('0',translate(std-score,'NaN','')))}" size="4"/>
<input type="submit" value="Change"/>
</form></xsl:if></td>
<td><xsl:value-of select="points"/></td></tr>
</xsl:for-each></table></body></html>
</xsl:template>
</xsl:stylesheet>
