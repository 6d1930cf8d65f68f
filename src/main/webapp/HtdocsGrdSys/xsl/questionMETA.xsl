<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:variable name="q" select="concat(/*/global/cgi,'/gs.admin.xQuestions/HtdocsGrdSys/quizzes/?unum=',/*/user/unum,'&amp;course=',/*/coursename,'&amp;quizname=',/*/quiz/quizname,'&amp;qid=',/*/quiz/question/qid)"/>
<xsl:template match="/">
<html><body>
<h2>Question <xsl:value-of select="/*/quiz/question/qid"/> (quiz <xsl:value-of select="/*/quiz/quizname"/>, <xsl:value-of select="/*/coursename"/>)</h2>
<table border="1">
<xsl:for-each select="/*/quiz/question/qid|/*/quiz/question/qtitle|/*/quiz/question/category|/*/quiz/question/type|/*/quiz/question/points|/*/quiz/question/qtext">
<tr><td><xsl:value-of select="name()"/></td><td><xsl:value-of select="."/></td></tr>
</xsl:for-each>
</table>
<a href="{$q}&amp;comm=EDIT">Edit</a>
 <a href="{$q}&amp;comm=QUESTION">Answers</a>
 <a href="{$q}&amp;comm=LISTQUESTIONS">All questions</a>
</body></html>
</xsl:template>
</xsl:stylesheet>
