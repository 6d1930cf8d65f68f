<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:variable name="p" select="concat('/HtdocsGrdSys/quizzes/?unum=',/*/user/unum,'&amp;course=',/*/coursename,'&amp;quizname=',/*/quiz/quizname)"/>
<xsl:template match="/">
<html><body>
<h2>Question stored in the question bank as number <xsl:value-of select="/*/quiz/question/qid"/></h2>
<table border="1">
<xsl:for-each select="/*/quiz/question/*[not(*)]">
<tr><td><xsl:value-of select="name()"/></td><td><xsl:value-of select="."/></td></tr>
</xsl:for-each>
</table>
<a href="{/*/global/cgi}/gs.admin.xQuestionBank{$p}&amp;comm=QUESTIONBANKLIST">Question bank</a>
 <a href="{/*/global/cgi}/gs.admin.xQuestions{$p}&amp;comm=LISTQUESTIONS">Questions of the quiz</a>
</body></html>
</xsl:template>
</xsl:stylesheet>
