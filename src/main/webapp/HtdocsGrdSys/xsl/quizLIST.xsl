<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" indent="no"/>
<xsl:variable name="q" select="concat(/*/global/cgi,'/gs.admin.xQuizzes/HtdocsGrdSys/quizzes/?unum=',/*/user/unum,'&amp;course=',/*/coursename)"/>
<xsl:template match="/">
<html><body>
<h2>Quizzes of <xsl:value-of select="/*/coursename"/></h2>
<table border="1">
<tr><th>Quiz</th><th>Start</th><th>End</th><th>Duration</th><th>Points</th><th>Publish</th><th></th></tr>
<xsl:for-each select="/*/quiz">
<tr><td><a href="{$q}&amp;comm=SHOWQUIZ&amp;quizname={quizname}"><xsl:value-of select="quizname"/></a></td>
<td><xsl:value-of select="concat(startyear,'-',startmonth,'-',startday,' ',starthour,':',startmin)"/></td>
<td><xsl:value-of select="concat(endyear,'-',endmonth,'-',endday,' ',endhour,':',endmin)"/></td>
<td><xsl:value-of select="duration"/></td><td><xsl:value-of select="points"/></td><td><xsl:value-of select="publish"/></td>
<td><a href="{$q}&amp;comm=EDIT&amp;quizname={quizname}">Edit</a>
 <a href="{/*/global/cgi}/gs.admin.xQuestions/HtdocsGrdSys/quizzes/?unum={/*/user/unum}&amp;course={/*/coursename}&amp;comm=LISTQUESTIONS&amp;quizname={quizname}">Questions</a>
 <a href="{$q}&amp;comm=INCLUDEINTOAVERAGE1&amp;quizname={quizname}">Include into average</a>
 <a href="{$q}&amp;comm=DELETE&amp;quizname={quizname}">Delete</a></td></tr>
</xsl:for-each>
</table>
<a href="{$q}&amp;comm=NEW">New quiz</a>
</body></html>
</xsl:template>
</xsl:stylesheet>
