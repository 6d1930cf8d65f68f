<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:variable name="q" select="concat(/*/global/cgi,'/gs.admin.xQuestions/HtdocsGrdSys/quizzes/?unum=',/*/user/unum,'&amp;course=',/*/coursename,'&amp;quizname=',/*/quiz/quizname)"/>
<xsl:template match="/">
<html><body>
<h2>Questions of quiz <xsl:value-of select="/*/quiz/quizname"/> (<xsl:value-of select="/*/coursename"/>)</h2>
<table border="1">
<tr><th>#</th><th>Title</th><th>Category</th><th>Type</th><th>Points</th><th>Question</th><th></th></tr>
<xsl:for-each select="/*/quiz/question">
<tr><td><xsl:value-of select="qid"/></td><td><a href="{$q}&amp;comm=METADATA&amp;qid={qid}"><xsl:value-of select="qtitle"/></a></td>
<td><xsl:value-of select="category"/></td><td><xsl:value-of select="type"/></td><td><xsl:value-of select="points"/></td><td><xsl:value-of select="qtext"/></td>
<td><a href="{$q}&amp;comm=JUSTQUESTION&amp;qid={qid}">Show</a>
 <a href="{$q}&amp;comm=QUESTION&amp;qid={qid}">Answers</a>
 <a href="{$q}&amp;comm=EDIT&amp;qid={qid}">Edit</a>
 <a href="{$q}&amp;comm=RECYCLE&amp;qid={qid}">Store in question bank</a>
 <a href="{$q}&amp;comm=DELETE&amp;qid={qid}">Delete</a></td></tr>
</xsl:for-each>
</table>
<a href="{$q}&amp;comm=NEW">New question</a>
 <a href="{/*/global/cgi}/gs.admin.xQuestionBank/HtdocsGrdSys/quizzes/?unum={/*/user/unum}&amp;course={/*/coursename}&amp;quizname={/*/quiz/quizname}&amp;comm=QUESTIONBANKLIST">Question bank</a>
 <a href="{/*/global/cgi}/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/?unum={/*/user/unum}&amp;course={/*/coursename}&amp;quizname={/*/quiz/quizname}&amp;comm=SHOWQUIZ">Quiz</a>
</body></html>
</xsl:template>
</xsl:stylesheet>
