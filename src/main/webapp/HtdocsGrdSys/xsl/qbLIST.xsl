<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:variable name="q" select="concat(/*/global/cgi,'/gs.admin.xQuestionBank/HtdocsGrdSys/quizzes/?unum=',/*/user/unum,'&amp;course=',/*/coursename,'&amp;quizname=',/*/quiz/quizname)"/>
<xsl:template match="/">
<html><body>
<h2>Question bank (quiz <xsl:value-of select="/*/quiz/quizname"/>, <xsl:value-of select="/*/coursename"/>)</h2>
<table border="1">
<tr><th>#</th><th>Category</th><th>Set</th><th>Title</th><th>Type</th><th>Points</th><th>Question</th><th></th></tr>
<xsl:for-each select="/*/questionbank/question">
<tr><td><xsl:value-of select="qid"/></td><td><xsl:value-of select="category"/></td><td><xsl:value-of select="qset"/></td>
<td><a href="{$q}&amp;comm=METADATA&amp;qid={qid}"><xsl:value-of select="qtitle"/></a></td>
<td><xsl:value-of select="type"/></td><td><xsl:value-of select="points"/></td><td><xsl:value-of select="qtext"/></td>
<td><a href="{$q}&amp;comm=QUESTION&amp;qid={qid}">Answers</a>
 <a href="{$q}&amp;comm=EDIT&amp;qid={qid}">Edit</a>
 <a href="{$q}&amp;comm=PICK&amp;qid={qid}">Copy into the quiz</a>
 <a href="{$q}&amp;comm=DELETE&amp;qid={qid}">Delete</a></td></tr>
</xsl:for-each>
</table>
<a href="{$q}&amp;comm=NEW">New question</a>
 <a href="{/*/global/cgi}/gs.admin.xQuestions/HtdocsGrdSys/quizzes/?unum={/*/user/unum}&amp;course={/*/coursename}&amp;quizname={/*/quiz/quizname}&amp;comm=LISTQUESTIONS">Questions of the quiz</a>
</body></html>
</xsl:template>
</xsl:stylesheet>
